/* Stand-in for Google Mobile Ads (AdMob): not rebuilt, no ad is ever fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never finishes loading, so callers that check isLoaded never show it and
 * its listener is never called: the unit id and the listener are not kept.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing was loaded, so there is nothing to show.
     */
    public void show() {
    }
}
