/* Stand-in for Google Mobile Ads (AdMob): not rebuilt, no ad is ever fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * There is no ad service to start.
     */
    public static void initialize(Context context, String appId) {
    }
}
