/* Small working replacement for BottomBar (roughike): a row of tabs declared as its children. */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal tab bar whose tabs are its child views, each known by its id. Tapping a tab selects
 * it; the selected tab is shown opaque and the others faded. The listener hears only changes of
 * selection, except once when it is set, for the tab current then.
 */
public class BottomBar extends LinearLayout {
    private OnTabSelectListener mListener;
    private int mCurrentPosition;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every child becomes a tab, whether it comes from the layout or is added later.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View tab) {
                selectTabAt(indexOfChild(tab));
            }
        });
        showCurrentTab();
    }

    /**
     * The listener is told the current tab at once.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
        listener.onTabSelected(getChildAt(mCurrentPosition).getId());
    }

    /**
     * Makes the tab at this position current without telling the listener.
     */
    public void setDefaultTabPosition(int position) {
        mCurrentPosition = position;
        showCurrentTab();
    }

    public void selectTabWithId(int tabResId) {
        selectTabAt(indexOfChild(findViewById(tabResId)));
    }

    private void selectTabAt(int position) {
        if (position == mCurrentPosition)
            return;

        mCurrentPosition = position;
        showCurrentTab();
        mListener.onTabSelected(getChildAt(position).getId());
    }

    private void showCurrentTab() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setAlpha(i == mCurrentPosition ? 1f : 0.5f);
    }
}
