/*
 * Subclasses ScrollView only to pass its protected onScrollChanged callback on to one optional
 * listener through a public interface.
 */
package com.android.sensu.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its listener.
 */
public class CustomScrollView extends ScrollView {

    public interface OnScrollChangeListener {
        void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private OnScrollChangeListener mOnScrollListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and null stops reporting.
     */
    public void setOnScrollListener(OnScrollChangeListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mOnScrollListener != null) {
            // The listener gets the same new and old offsets in px, after the parent's own
            // handling.
            mOnScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
