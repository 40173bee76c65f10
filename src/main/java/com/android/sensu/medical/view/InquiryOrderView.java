/*
 * Hosts four InquiryOrderLayout pages in a ViewPager, one per status filter, and keeps a row of
 * four tabs in step with the pager. onFinishInflate builds the pages, attaches the adapter, and
 * routes tab clicks and swipes to one onClick handler. That handler marks one tab selected, loads
 * that page's list and moves the pager. setType must be called after inflation so that each page
 * has its type and status before any tab loads.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class InquiryOrderView extends LinearLayout implements View.OnClickListener {
    private ViewPager mViewPager;
    /**
     * Holds four pages after inflation. Indexes 0 to 3 match the tabs all_order, wait_pay_order,
     * already_pay_order and finish_order.
     */
    private List<InquiryOrderLayout> mViewList = new ArrayList<>();
    private ViewPagerAdapter mViewPagerAdapter;
    private String mType;

    public InquiryOrderView(Context context) {
        super(context);
    }

    public InquiryOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InquiryOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        mViewPager = findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe acts as a tap on the page's tab. A tapped tab is already selected, so its
                // page is not loaded twice.
                View tab = findViewById(new int[]{R.id.all_order, R.id.wait_pay_order, R.id.already_pay_order, R.id.finish_order}[position]);
                if (!tab.isSelected()) {
                    onClick(tab);
                }
            }
        });
        // The first tab starts selected, but nothing is loaded here. Page 0 loads only when a tab
        // is tapped, because onPageSelected does not fire for the initial page.
        findViewById(R.id.all_order).setSelected(true);
        findViewById(R.id.wait_pay_order).setSelected(false);
        findViewById(R.id.already_pay_order).setSelected(false);
        findViewById(R.id.finish_order).setSelected(false);
        findViewById(R.id.all_order).setOnClickListener(this);
        findViewById(R.id.wait_pay_order).setOnClickListener(this);
        findViewById(R.id.already_pay_order).setOnClickListener(this);
        findViewById(R.id.finish_order).setOnClickListener(this);
    }

    /**
     * Gives page 0 an empty status and pages 1 to 3 statuses "1", "2" and "3". The size check
     * skips this when it is called before initViews has built the pages.
     */
    public void setType(String type) {
        mType = type;
        if (mViewList.size() == 4) {
            mViewList.get(0).setTypeStatus(mType, "");
            mViewList.get(1).setTypeStatus(mType, "1");
            mViewList.get(2).setTypeStatus(mType, "2");
            mViewList.get(3).setTypeStatus(mType, "3");
        }
    }

    /**
     * Inflates layout_inquiry_order four times. The root of that layout must be an
     * InquiryOrderLayout, or the cast fails.
     */
    public void initViews() {
        for (int i = 0; i < 4; i++) {
            InquiryOrderLayout inquiryOrderLayout = (InquiryOrderLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_inquiry_order, null);
            mViewList.add(inquiryOrderLayout);
        }
    }

    public List<InquiryOrderLayout> getViewList() {
        return mViewList;
    }

    /**
     * Tab selection is updated before setCurrentItem is called, so the onPageSelected it triggers
     * finds the tab already selected and does not call back into this method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_order:
                findViewById(R.id.all_order).setSelected(true);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(false);
                mViewList.get(0).getReservationOrderList();
                mViewPager.setCurrentItem(0);
                break;
            case R.id.wait_pay_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(true);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(false);
                mViewList.get(1).getReservationOrderList();
                mViewPager.setCurrentItem(1);
                break;
            case R.id.already_pay_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(true);
                findViewById(R.id.finish_order).setSelected(false);
                mViewList.get(2).getReservationOrderList();
                mViewPager.setCurrentItem(2);
                break;
            case R.id.finish_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(true);
                mViewList.get(3).getReservationOrderList();
                mViewPager.setCurrentItem(3);
                break;
        }

    }
}
