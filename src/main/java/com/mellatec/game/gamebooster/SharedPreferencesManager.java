/*
 * Keeps an ordered list of package names in the "SP" file under the keys "0", "1", "2" and so on,
 * and turns it back into AppData from the PackageManager. A premium flag is kept in a separate
 * file. The writer and the reader share this key scheme: the reader walks the indexes up from 0
 * until it reads an empty or missing string.
 */
package com.mellatec.game.gamebooster;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mellatec.game.gamebooster.data.AppData;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesManager {

    /**
     * This file holds only the package list; the premium flag is kept in "com.user.data".
     */
    private static final String SP_NAME = "SP";

    /**
     * This method retrieves data and creates its objects
     *
     * @param context used for getting PackageManager value
     * @return List of AppDataObjects
     */
    public static List<AppData> getGamesAppDatas(Context context) {
        List<AppData> appDataList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        // Example: with "0"="a" and "1"="b", i goes 0, 1, 2; the missing key "2" reads as "", so
        // the loop ends with two items. With no keys at all, i stays 0 and the while check ends
        // the single pass with an empty list.
        int i = 0;
        do {
            String packageName = sharedPreferences.getString("" + i, "");
            if (!packageName.equals("")) {
                // A package that is no longer installed throws NameNotFoundException and is left
                // out. i still advances, so the entries after it are still read.
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    AppData appData = new AppData();
                    appData.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString(); //appName
                    appData.packageName = packageInfo.packageName;              //packageName
                    appData.versionName = packageInfo.versionName;
                    appData.versionCode = packageInfo.versionCode;
                    appData.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                    appDataList.add(appData);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                i++;
            }
        } while (!sharedPreferences.getString("" + i, "").equals(""));
        return appDataList;
    }

    /**
     * This method put packages names to  SharedPreferences
     *
     * @param context used for getting SharedPreferences
     * @param appDataList used for getting data
     */
    public static void putGamesAppDatas(Context context, List<AppData> appDataList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sharedPreferences.edit();
        // Drops the keys of an earlier, longer list, so that only this list is read back.
        spEditor.clear();
        // The list order becomes the key order, so the reader returns the apps in the same order.
        int i = 0;
        for (AppData appData : appDataList) {
            spEditor.putString("" + i, appData.packageName);
            i++;
        }
        spEditor.apply();
    }

    public static boolean isPremium(Context context) {
        // Reads false when the flag has never been set.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.user.data", context.MODE_PRIVATE);
        boolean isPremium = sharedPreferences.getBoolean("isPremium", false);
        return isPremium;
    }

    public static void setPremium(Context context, boolean isPremium) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.user.data", context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sharedPreferences.edit();

        // apply writes to disk in the background, but later isPremium calls in the same process
        // see the new value at once.
        spEditor.putBoolean("isPremium", isPremium).apply();
    }
}
