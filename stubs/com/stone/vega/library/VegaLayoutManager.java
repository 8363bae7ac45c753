/* Small working replacement for VegaLayoutManager (xmuSistone): a plain vertical list, without the stacking effect. */
package com.stone.vega.library;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays the items out one below the other in a vertical scrolling list.
 */
public class VegaLayoutManager extends LinearLayoutManager {

    /**
     * LinearLayoutManager does not use the context it is given, so none is needed here.
     */
    public VegaLayoutManager() {
        super(null);
    }
}
