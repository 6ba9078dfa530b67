package com.mellatec.game.gamebooster;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the app package name plus a suffix.
         */
        public static final String C2D_MESSAGE="com.mellatec.game.gamebooster.permission.C2D_MESSAGE";
    }
}
