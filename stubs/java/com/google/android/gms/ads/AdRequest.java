/* Stand-in for the Mobile Ads SDK's AdRequest (not served here): a request with no targeting. */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code that every load ends with here: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
