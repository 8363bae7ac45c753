/* Stand-in for Google Mobile Ads (AdMob): not rebuilt, no ad is ever fetched or shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The banner slot of a layout. It stays empty: its size and background are all that show.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad service here, so the slot keeps what it shows.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
