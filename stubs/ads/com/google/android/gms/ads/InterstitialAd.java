/*
 * Stand-in for the ad service's InterstitialAd (com.google.android.gms.ads), which is not served
 * here. It asks no network: loadAd makes an ad ready at once, and show uses it up, then closes it
 * as a user would, calling the listener's onAdClosed on the main thread after show has returned.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * This stub drops the id, whereas the real InterstitialAd keeps it and requests ads for that
     * unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
