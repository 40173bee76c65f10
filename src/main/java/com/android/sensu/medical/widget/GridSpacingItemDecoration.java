package com.android.sensu.medical.widget;

/**
 * Equal grid gutters of one size across and down, in px.
 */
public class GridSpacingItemDecoration extends GridSpacingItemLRDecoration {

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing, spacing, includeEdge);
    }
}
