package com.normerex.karepmu;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Banner ads in a container, and an interstitial each time the count of slide changes and item
 * taps reaches interstitialInterval.
 */
public class AdBannerHelper {

    public static int interstitialInterval = AppConfig.interstitialInterval;

    private static int counter = 0;
    private static InterstitialAd interstitialAd;

    public static void loadBanner(Activity activity, LinearLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConfig.bannerUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Like loadBanner, but only when a banner unit id is configured.
     */
    public static void showBanner(Activity activity, LinearLayout container) {
        if (AppConfig.bannerUnitId != null && AppConfig.bannerUnitId.length() > 0) {
            loadBanner(activity, container);
        }
    }

    public static void incrementCounter() {
        counter++;
    }

    public static void onItemClick() {
        incrementCounter();
        showInterstitial();
    }

    /**
     * Shows the interstitial once the counter has reached the interval, then counts again from 0.
     */
    public static void showInterstitial() {
        if (interstitialInterval > 0 && counter >= interstitialInterval) {
            counter = 0;
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(myVolley.getInstance());
                interstitialAd.setAdUnitId(AppConfig.bannerUnitId);
            }
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
