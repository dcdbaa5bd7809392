/*
 * Initializes the Mobile Ads SDK with the ads_id resource once per process, before any activity
 * requests ads.
 */
package com.Example.arcamerahologrameditor;

import com.google.android.gms.ads.MobileAds;

public class ScorpionInfotechApp extends androidx.multidex.MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        MobileAds.initialize(ScorpionInfotechApp.this, getString(R.string.ads_id));
    }
}
