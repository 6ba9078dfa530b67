/*
 * Shows the chosen app's icon and name while a background thread lists the running app processes,
 * asks the system to kill every one outside this app's own package, and pauses for 1.5 seconds. It
 * then changes the title to a done message and pulses the icon on the UI thread. The AppData comes
 * in through the fragment arguments. The icon and title views are set in onCreateView and later
 * read by OptimizedMessage. The dialog cannot be cancelled until the killing thread ends, and
 * tapping the icon launches the app.
 */
package com.mellatec.game.gamebooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.mellatec.game.gamebooster.data.AppData;

import java.util.List;

public class RunAppDialog extends DialogFragment {

    private AppData appData;
    private ImageView icon;
    private TextView title;


    /**
     * Bundle key shared by newInstance, which stores the parcelable AppData, and onCreate, which
     * reads it back.
     */
    public static final String ARGUMENTS_KEY = "appData";

    /**
     * The AppData goes into the arguments rather than a field, so a fragment the framework
     * recreates gets the same data in onCreate.
     */
    public static RunAppDialog newInstance(AppData appData) {
        RunAppDialog runAppDialog = new RunAppDialog();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENTS_KEY, appData);
        runAppDialog.setArguments(bundle);
        return runAppDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no title area, the text shows only in the layout's own dialogTitle view.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);

        appData = getArguments().getParcelable(ARGUMENTS_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.run_app_dialog, null);

        // The dialog stays up while killing runs; KillingProcess allows cancelling again once its
        // pause is over.
        setCancelable(false);
        Bitmap bitmap = appData.getIconBitmap();
        float density = view.getResources().getDisplayMetrics().density;
        // The icon is drawn at 48 dp. At density 2.0 the bitmap is scaled to 96×96 pixels; at 1.5
        // it is 72×72, and the int cast drops any fraction.
        Drawable iconDrawable = new BitmapDrawable(view.getResources(), Bitmap.createScaledBitmap(bitmap, (int) (48 * density), (int) (48 * density), true));

        if (appData != null) {
            icon = view.findViewById(R.id.dialogAppIcon);
            icon.setImageDrawable(iconDrawable);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startApp(appData.packageName);
                }
            });

            title = view.findViewById(R.id.dialogTitle);
            title.setText("Optimizing\n"+appData.appName);

        }
        // Runs each time the view is created, so a recreated dialog starts another pass of
        // killing.
        killProcesses();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SharedPreferencesManager.isPremium(this.getActivity()) != true) {

        }
    }

    private void killProcesses() {
        // Listing, killing and the 1500 ms sleep run off the UI thread so that the dialog is not
        // blocked.
        Thread thread = new Thread(new KillingProcess());
        thread.start();
    }

    class KillingProcess implements Runnable{

        @Override
        public void run() {
            /*
             * Gathering data
             */
            List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();

            /*
             * Killing data
             */
            killProcesses(processes);

            /*
             * Waiting some time
             */
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            /*
             * And than showing terminate message, unless the dialog has left its activity meanwhile
             */
            Activity activity = getActivity();
            // After the dialog leaves its activity, getActivity returns null and the message is
            // skipped.
            if (activity != null) {
                activity.runOnUiThread(new OptimizedMessage());
            }
            // Runs even when the message was skipped, so cancelling is always allowed again after
            // the pause.
            RunAppDialog.this.setCancelable(true);
        }

        class OptimizedMessage implements Runnable{

            @Override
            public void run() {
                // Posted to the UI thread, because it changes the views found in onCreateView.
                title.setText("Optimized!\nTap icon to start!");
                title.setTypeface(null, Typeface.BOLD);
                // The icon grows from 1 to 1.3 times its size and then shrinks back.
                scaleView(icon, 1, 1.3F);
            }
        }
    }

    /**
     * Each process outside this package gets a kill by pid and a killBackgroundProcesses call for
     * its package name. Skipping its own package keeps this app alive. With no activity there is
     * no ActivityManager, so nothing is killed.
     */
    private void killProcesses(List<AndroidAppProcess> processes) {

        Activity activity = getActivity();
        if (activity == null) {                                             // the dialog has left its activity
            return;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (AndroidAppProcess info : processes) {
            // skip this app's own process
            if (!info.getPackageName().equals(activity.getPackageName())) {
                android.os.Process.killProcess(info.pid);
                am.killBackgroundProcesses(info.getPackageName());
            }
        }
    }


    private void startApp(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage gives null for a package that has no launcher entry.
        if (intent != null) {                                               // an app with no launcher activity has none
            startActivity(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    private void scaleView(final View v, final float startScale, final float endScale) {
        // The pivot at 0.5 of the view's own size scales it around its centre. fillAfter keeps the
        // 1.3 size until the shrink starts. Each half lasts 200 ms, so a pulse lasts about 400 ms.
        final Animation anim = new ScaleAnimation(
                startScale, endScale,
                startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Second half of animation - scale down (from endScale to startScale)
                Animation anim = new ScaleAnimation(
                        endScale, startScale,
                        endScale, startScale,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setFillAfter(true);
                anim.setDuration(200);
                v.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(anim);
    }
}
