package com.android.sensu.medical.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ready-made views for a ViewPager. Each page is added to the pager while it is shown and
 * removed when the pager lets it go.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<? extends View> mViews;
    private int mShowPageCount;

    public ViewPagerAdapter(List<? extends View> views) {
        mViews = views;
        mShowPageCount = views.size();
    }

    /**
     * Number of pages shown, counted from the first view.
     */
    public void setShowPageCount(int showPageCount) {
        mShowPageCount = showPageCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShowPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
