// Stand-in for the AdMob LoadAdError class, written for this project; serves no ads.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** Error code meaning the ad server had no ad to give. */
    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
