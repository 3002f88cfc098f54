package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request (no ad SDK is served here). It carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
