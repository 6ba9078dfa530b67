/*
 * Tests the dialog shown when an app's cell is tapped. It first reads "Optimizing" with the app's
 * name and can't be cancelled; after a pause it becomes cancelable with a bold "Optimized!" title,
 * and a tap on its icon starts the app's launcher activity. tapTheOnlyApp launches with one app,
 * lays out the grid, taps the cell and finds the dialog fragment by its tag. isCancelable serves
 * as the sign that the pause is over. The last test sends an AppData through a Parcel and back.
 */
package com.mellatec.game.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatec.game.gamebooster.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RunAppDialogTest {

    @Test
    public void tappingAnAppOptimizesThenStartsIt() {
        Device.install("com.example.racer", "Racer", "1.0", 0);
        // The launcher activity gives the package a launch intent, which the tap on the icon is
        // expected to start.
        Device.addLauncherActivity("com.example.racer");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RunAppDialog dialog = tapTheOnlyApp(activity);
        TextView title = dialog.getDialog().findViewById(R.id.dialogTitle);
        ImageView icon = dialog.getDialog().findViewById(R.id.dialogAppIcon);
        assertEquals("Optimizing\nRacer", title.getText().toString());
        // The icon is expected to be 48 dp wide, that is 48 × density pixels: 48 at density 1.0,
        // 144 at density 3.0.
        assertEquals((int) (48 * activity.getResources().getDisplayMetrics().density),
                icon.getDrawable().getIntrinsicWidth());
        assertFalse(dialog.isCancelable());

        // waitFor both sleeps and idles the main looper, so the pause ends however it is
        // scheduled.
        Device.waitFor("the optimizing pause", dialog::isCancelable);
        assertEquals("Optimized!\nTap icon to start!", title.getText().toString());
        assertEquals(Typeface.DEFAULT_BOLD, title.getTypeface());

        icon.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.racer", started.getComponent().getPackageName());
    }

    @Test
    public void leavingDuringThePauseStillEndsIt() {
        Device.install("com.example.racer", "Racer", "1.0", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RunAppDialog dialog = tapTheOnlyApp(controller.get());

        // The activity is destroyed during the pause, and the dialog is still expected to become
        // cancelable.
        controller.pause().stop().destroy();
        Device.waitFor("the optimizing pause", dialog::isCancelable);
    }

    @Test
    public void tappingTheIconOfAnAppWithNoLauncherStartsNothing() {
        // There is no addLauncherActivity call, so this package has no launch intent.
        Device.install("com.example.keyboard", "Keyboard", "1.0", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RunAppDialog dialog = tapTheOnlyApp(activity);
        Device.waitFor("the optimizing pause", dialog::isCancelable);

        dialog.getDialog().findViewById(R.id.dialogAppIcon).performClick();
        // Null means that no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static RunAppDialog tapTheOnlyApp(MainActivity activity) {
        // Waiting for exactly one app makes child 0 that app's cell.
        Device.waitForGathering(activity, 1);
        // Called only for its layout, so that the grid has created its cells and getChildAt(0)
        // exists.
        Device.shownNames(activity);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Idling runs the fragment transaction that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast of a missing fragment gives null, so a test then fails at its first use of the
        // dialog.
        return (RunAppDialog) activity.getFragmentManager().findFragmentByTag("MyDialog");
    }

    @Test
    public void appDataComesBackFromAParcel() {
        AppData appData = new AppData();
        appData.appName = "Racer";
        appData.packageName = "com.example.racer";
        appData.versionName = "1.0";
        appData.versionCode = 7;
        // Any Drawable will do, since writeToParcel draws it into a bitmap.
        appData.icon = Device.packageManager().getDefaultActivityIcon();

        Parcel parcel = Parcel.obtain();
        appData.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would read from the end of the written
        // data.
        parcel.setDataPosition(0);
        AppData restored = AppData.CREATOR.createFromParcel(parcel);

        assertEquals("Racer", restored.appName);
        assertEquals("com.example.racer", restored.packageName);
        assertEquals("1.0", restored.versionName);
        assertEquals(7, restored.versionCode);
        Bitmap icon = appData.getIconBitmap();
        // Compared as pixels, because the restored icon is a new BitmapDrawable and not the
        // original object.
        assertTrue(icon.sameAs(restored.getIconBitmap()));
    }
}
