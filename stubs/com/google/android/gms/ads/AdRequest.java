/* Stand-in for Google Mobile Ads (AdMob): not rebuilt, no ad is ever fetched or shown. */
package com.google.android.gms.ads;

/**
 * What loadAd is handed. There is no ad service to send it to.
 */
public class AdRequest {

    public static class Builder {

        /**
         * Test devices only matter to the ad service, so the id is not kept.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
