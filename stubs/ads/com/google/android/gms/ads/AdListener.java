/*
 * Stand-in for the ad service's AdListener (com.google.android.gms.ads), which is not served
 * here: only the member that MainActivity overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called once a shown ad has been closed. */
    public void onAdClosed() {
    }
}
