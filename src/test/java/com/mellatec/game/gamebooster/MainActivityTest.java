/*
 * Tests the main screen after a launch with four installed packages, of which only two are
 * expected in the grid: the system app and the one with no version name are left out. Each test
 * waits for the launch gathering, then drives the activity through menu clicks, back presses or
 * setList. It then checks the grid through Device.shownNames, the started intents or the shown
 * dialogs.
 */
package com.mellatec.game.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.mellatec.game.gamebooster.data.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void launch() {
        Device.install("com.example.a", "Zebra Run", "1.0", 0);
        Device.install("com.example.b", "alpha chess", "2.1", 0);
        // FLAG_SYSTEM marks this app as a system app, which is expected to be left out.
        Device.install("com.example.system", "System UI", "9", ApplicationInfo.FLAG_SYSTEM);
        // A null versionName; this app is expected to be left out too.
        Device.install("com.example.noversion", "No Version", null, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.waitForGathering(activity, 2);
    }

    @Test
    public void launchShowsInstalledNonSystemAppsWithAVersionName() {
        List<String> shown = Device.shownNames(activity);
        // String's natural order puts upper case first, so "Zebra Run" sorts before "alpha chess"
        // here.
        shown.sort(null);
        assertEquals(Arrays.asList("Zebra Run", "alpha chess"), shown);
    }

    @Test
    public void sortAzOrdersTheGridByNameIgnoringCase() {
        shadowOf(activity).clickMenuItem(R.id.menu_sort_az);
        // Idling lets the re-sorted list reach the grid before the names are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Ignoring case puts "alpha chess" first, the reverse of the plain sort above.
        assertEquals(Arrays.asList("alpha chess", "Zebra Run"), Device.shownNames(activity));
    }

    @Test
    public void refreshShowsAnAppInstalledAfterLaunch() {
        // Installed after launch, so only the new gathering that refresh starts can show it; the
        // wait expects three apps.
        Device.install("com.example.c", "Maps", "3.0", 0);

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Device.waitForGathering(activity, 3);

        assertTrue(Device.shownNames(activity).contains("Maps"));
    }

    @Test
    public void shareOffersThisAppsStoreLink() {
        shadowOf(activity).clickMenuItem(R.id.menu_share);

        // getNextStartedActivity returns the intent the activity last started, here a chooser that
        // wraps the SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.mellatec.game.gamebooster"));
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        shadowOf(activity).clickMenuItem(R.id.menu_rate);

        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.mellatec.game.gamebooster", rate.getDataString());
    }

    @Test
    public void backShowsTheAdThenTheRateDialog() {
        activity.onBackPressed();
        // The ad stub closes the ad only on a later pass of the main looper, so right after the
        // press there is no dialog yet.
        assertEquals(null, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the stub's onAdClosed has run, a dialog is expected to be showing.
        Dialog afterAd = ShadowDialog.getLatestDialog();
        assertTrue(afterAd.isShowing());

        // No ad is loaded any more: the rate dialog comes at once.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != afterAd && dialog.isShowing());

        // Yes opens the store page but leaves both the dialog and the activity open.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("market://details?id=com.mellatec.game.gamebooster",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // No finishes the activity.
        dialog.findViewById(R.id.btn_no).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setListKeepsTheShownListAndShowsAnother() {
        // Passing the list already shown must keep its two apps, not clear them.
        activity.setList(activity.getList());
        assertEquals(2, Device.shownNames(activity).size());

        List<AppData> other = new ArrayList<>();
        other.add(activity.getList().get(0));
        // A different list replaces the shown one, so one cell is left.
        activity.setList(other);
        assertEquals(1, Device.shownNames(activity).size());
    }
}
