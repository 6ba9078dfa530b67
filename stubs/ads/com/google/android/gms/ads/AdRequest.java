/*
 * Stand-in for the ad service's AdRequest (com.google.android.gms.ads), which is not served here:
 * a request carries nothing, as no network is asked.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
