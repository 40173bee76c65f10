package com.android.sensu.medical.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid manager whose own scrolling can be switched off, so the grid scrolls with the screen that
 * holds it.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    private boolean mScrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollEnabled && super.canScrollVertically();
    }
}
