/*
 * Tests SharedPreferencesManager's saved games list and premium flag against the application's
 * preferences. Games are saved as AppData that carry only a package name. Reading them back is
 * expected to keep the saved order and drop packages that are no longer installed, and a later
 * save fully replaces an earlier one.
 */
package com.mellatec.game.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mellatec.game.gamebooster.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest {

    /**
     * Robolectric gives each test a fresh application with empty preferences, which
     * premiumIsFalseUntilSet relies on.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedGamesReadBackInOrderWithoutUninstalledOnes() {
        Device.install("com.example.a", "A", "1.0", 0);
        Device.install("com.example.b", "B", "1.0", 0);

        // com.example.gone is not installed, so it is expected to be missing from what is read
        // back, with b still before a.
        SharedPreferencesManager.putGamesAppDatas(context,
                apps("com.example.b", "com.example.gone", "com.example.a"));

        assertEquals(Arrays.asList("com.example.b", "com.example.a"),
                packages(SharedPreferencesManager.getGamesAppDatas(context)));
    }

    @Test
    public void aShorterListReplacesALongerOne() {
        Device.install("com.example.a", "A", "1.0", 0);
        Device.install("com.example.b", "B", "1.0", 0);

        SharedPreferencesManager.putGamesAppDatas(context, apps("com.example.a", "com.example.b"));
        // Saving one app after two must leave one entry, with nothing left over from the first
        // save.
        SharedPreferencesManager.putGamesAppDatas(context, apps("com.example.b"));

        assertEquals(Arrays.asList("com.example.b"),
                packages(SharedPreferencesManager.getGamesAppDatas(context)));
    }

    @Test
    public void premiumIsFalseUntilSet() {
        // With nothing stored yet, the flag reads as false.
        assertFalse(SharedPreferencesManager.isPremium(context));
        SharedPreferencesManager.setPremium(context, true);
        assertTrue(SharedPreferencesManager.isPremium(context));
    }

    /**
     * Only packageName is set and the other fields keep their defaults, so the manager is expected
     * to rely on package names alone.
     */
    private static List<AppData> apps(String... packageNames) {
        List<AppData> apps = new ArrayList<>();
        for (String packageName : packageNames) {
            AppData appData = new AppData();
            appData.packageName = packageName;
            apps.add(appData);
        }
        return apps;
    }

    private static List<String> packages(List<AppData> apps) {
        List<String> packageNames = new ArrayList<>();
        for (AppData appData : apps) {
            packageNames.add(appData.packageName);
        }
        return packageNames;
    }
}
