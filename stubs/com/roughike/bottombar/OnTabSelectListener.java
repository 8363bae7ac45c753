/* Small working replacement for BottomBar (roughike): a row of tabs declared as its children. */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {

    void onTabSelected(@IdRes int tabId);
}
