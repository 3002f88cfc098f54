package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's interstitial (no ad SDK is served here): it shows no ads and makes no
 * network call, and only logs each show.
 */
public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
        Log.i("Ads", "interstitial " + adUnitId + " shown (stand-in, no ad)");
    }
}
