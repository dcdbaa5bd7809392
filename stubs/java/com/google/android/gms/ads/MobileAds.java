/* Stand-in for the Mobile Ads SDK (not served here, and an ad service is not rebuilt): nothing to start. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
