/*
 * Stand-in for the Mobile Ads SDK's InterstitialAd (not served here): it loads as a banner does, so
 * each load ends in onAdFailedToLoad, show() is never reached and nothing covers the screen.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdView loader;

    public InterstitialAd(Context context) {
        loader = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        loader.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        loader.setAdListener(adListener);
    }

    public void loadAd(AdRequest request) {
        loader.loadAd(request);
    }

    /** Nothing to show: no ad ever loads here. */
    public void show() {
    }
}
