package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's banner size (no ad SDK is served here). It shows no ads.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
