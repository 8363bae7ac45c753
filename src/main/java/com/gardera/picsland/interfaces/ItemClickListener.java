/*
 * A single callback that gets the clicked view and its integer position.
 */
package com.gardera.picsland.interfaces;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int pos);
}
