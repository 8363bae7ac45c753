/* Stand-in for Google Mobile Ads (AdMob): not rebuilt, no ad is ever fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never finishes loading, so callers that check isLoaded never show it.
 */
public class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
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
