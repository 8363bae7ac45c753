/* Stand-in for Google Mobile Ads (AdMob): not rebuilt, no ad is ever fetched or shown. */
package com.google.android.gms.ads;

/**
 * Callers override only the events they care about.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
