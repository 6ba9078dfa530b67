/*
 * Installs three apps, each with a launcher activity and a solid 48×48 icon. Then looks up this
 * app's own launch intent, builds the activity it names, waits until the grid holds all three apps
 * and prints their names. Going through the launch intent instead of naming MainActivity checks
 * the manifest's launcher entry; the cast fails if that entry names another activity.
 */
package com.mellatec.game.gamebooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): Robolectric is the host. It puts a few apps on the device, starts the
 * activity of this app's launcher intent, lets its gathering finish and prints the grid's names.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[][] apps = {
                {"com.example.chess", "Chess Master", "2.3"},
                {"com.example.racer", "Street Racer", "1.0.4"},
                {"com.example.notes", "Notes", "5.1"},
        };
        // One colour per app, matched by index, so each app's icon is a different colour.
        int[] colors = {Color.BLUE, Color.RED, Color.GREEN};
        for (int i = 0; i < apps.length; i++) {
            Device.install(apps[i][0], apps[i][1], apps[i][2], 0);
            Device.addLauncherActivity(apps[i][0]);
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(colors[i]);
            shadowOf(Device.packageManager()).setUnbadgedApplicationIcon(apps[i][0],
                    new BitmapDrawable(context.getResources(), icon));
        }

        // This is null if the app declares no launcher activity, and then the next line throws.
        Intent launcher = Device.packageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcherActivity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcherActivity, launcher).setup().get();
        // Waits for apps.length apps, that is for every app installed above.
        Device.waitForGathering(activity, apps.length);

        System.out.println("The grid shows:");
        // The names come out in the grid's layout order.
        for (String name : Device.shownNames(activity)) {
            System.out.println("  " + name);
        }
    }
}
