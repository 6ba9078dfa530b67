/*
 * Test helpers that install fake packages into Robolectric's shadow PackageManager, give packages
 * launcher activities, and wait for work the app posts from its own threads by repeatedly draining
 * the main looper. waitForGathering builds on waitFor. shownNames lays the grid out at a fixed
 * size so that its cells exist before their names are read. Tests use them in the order install,
 * launch, wait, read.
 */
package com.mellatec.game.gamebooster;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests and the start: the apps that the Robolectric device holds, and
 * waiting for the app's own background threads.
 */
class Device {

    static PackageManager packageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /**
     * flags go straight into ApplicationInfo.flags, so FLAG_SYSTEM marks a system app. A null
     * versionName is stored as it is.
     */
    static void install(String packageName, String label, String versionName, int flags) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        applicationInfo.flags = flags;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = versionName;
        packageInfo.applicationInfo = applicationInfo;
        shadowOf(packageManager()).installPackage(packageInfo);
    }

    /**
     * Gives the package an activity that answers MAIN with CATEGORY_LAUNCHER, which
     * getLaunchIntentForPackage looks for. Without it the package has no launch intent.
     */
    static void addLauncherActivity(String packageName) {
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(packageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** Runs the main looper, where the app's threads post their changes, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // A deadline of 10 seconds of wall time means a gathering that never ends fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10_000;
        // Idling once before the first check lets a condition that already-posted work satisfies
        // return without any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The sleep gives the app's background thread time to run; idle() only runs what
                // is already posted to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until a gathering has finished with that many apps in the activity's list. */
    static void waitForGathering(MainActivity activity, int apps) {
        // Both parts must hold in the same check, so a list of the right size does not count
        // before the gathering is marked finished.
        waitFor("a gathering of " + apps + " apps",
                () -> AppDataCollector.isGatheringThreadFinished && activity.getList().size() == apps);
    }

    /** The names in the grid's cells, in their order. */
    static List<String> shownNames(MainActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        int exactly = View.MeasureSpec.EXACTLY;
        // Measures and lays the grid out right away, so its children match the current adapter
        // data. Only cells that fit in 1080×1920 become children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
        grid.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Reads each child's appName text, so the names come in layout order.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }
}
