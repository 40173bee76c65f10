/*
 * Keeps three tab buttons in step with a ViewPager. A tap on a tab clears all tabs, selects the
 * tapped one and moves the pager, and a swipe goes through the same onClick. The video list and
 * the image-text list are both asked for data while the pages are being built. Three boolean flags
 * decide whether choosing a tab later asks a page for data again. The finish override plays an
 * exit slide.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.view.InquiryOrderLayout;
import com.android.sensu.medical.view.InquiryOrderView;
import com.android.sensu.medical.view.OnlineDoctorView;
import com.android.sensu.medical.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its own pager with three pages: the video order list at index 0, the online-doctor view
 * at index 1 and the image-text order list at index 2. The title view is looked up directly from
 * the layout.
 */
public class InquiryOrderActivity extends com.android.sensu.medical.agora.openvcall.ui.BaseActivity implements View.OnClickListener {

    /**
     * The video order list, a type "1" view, shown as page 0.
     */
    InquiryOrderView mInquiryOrderView;
    OnlineDoctorView mOnlineDoctorView;
    /**
     * Holds the order views made by addViews; only the first one, the type "2" list, is placed
     * into the pager.
     */
    private List<InquiryOrderView> mViewList = new ArrayList<>();
    /**
     * Pages in pager order, handed to ViewPagerAdapter. Index 0 is video, index 1 is online doctor
     * and index 2 is image-text.
     */
    private List<View> mViews = new ArrayList<>();
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * All three start true. onClick checks a flag before asking a page for data, and once the flag
     * is false that tab only switches the page.
     */
    private boolean mIsInitImageData = true, mIsInitVideoData = true, mIsInitOnlineDoctor = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_order);
        ((TitleView)findViewById(R.id.title_view)).setTitle("视频咨询订单");
        initViews();
    }

    private void initViews() {
        // Must run before the adapter is created, because the adapter is built from mViews.
        layoutView();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViews);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe acts as a tap on the page's tab. A tapped tab is already selected, so its
                // page is not loaded twice.
                View tab = findViewById(new int[]{R.id.video, R.id.online_doctor, R.id.image}[position]);
                if (!tab.isSelected()) {
                    onClick(tab);
                }
            }
        });
        // The count here is 3: the video view, the online-doctor view and the first view in
        // mViewList.
        mViewPagerAdapter.setShowPageCount(mViews.size());
        // Clears every tab first, so only the video tab ends up selected, the same pattern onClick
        // uses.
        resetTop();
        findViewById(R.id.video).setSelected(true);
        // Opens on page 0 so the pager matches the selected video tab.
        mViewPager.setCurrentItem(0);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.image).setOnClickListener(this);
        findViewById(R.id.video).setOnClickListener(this);
        findViewById(R.id.online_doctor).setOnClickListener(this);
    }

    private void addViews() {
        // When i is 0 this builds the type "2" list and loads its first layout right away. When i
        // is 1 it builds a type "1" view without loading it.
        for (int i = 0; i < 2; i++) {
            InquiryOrderView inquiryOrderView = (InquiryOrderView) LayoutInflater.from(this).inflate(R.layout.view_inquiry_order, null);
            if (i == 0) {
                inquiryOrderView.setType("2");
                ((InquiryOrderLayout) inquiryOrderView.getViewList().get(0)).getReservationOrderList();
                mIsInitImageData = false;
            } else {
                inquiryOrderView.setType("1");
            }
            mViewList.add(inquiryOrderView);
        }
    }

    private void layoutView() {
        // The order in which views are added here fixes the page indexes, and these must match the
        // tab id array in onPageSelected and the setCurrentItem values in onClick.
        mInquiryOrderView = (InquiryOrderView) LayoutInflater.from(this).inflate(R.layout.view_inquiry_order, null);
        mOnlineDoctorView = (OnlineDoctorView) LayoutInflater.from(this).inflate(R.layout.view_online_doctor, null);
        mInquiryOrderView.setType("1");
        ((InquiryOrderLayout) mInquiryOrderView.getViewList().get(0)).getReservationOrderList();
        mIsInitImageData = false;
        mViews.add(mInquiryOrderView);
        mViews.add(mOnlineDoctorView);
        // addViews makes and loads the image-text (type "2") list as mViewList's first view.
        addViews();
        mViews.add(mViewList.get(0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.image:
                // Each tab case follows the same steps: clear all tabs, select its own tab, move
                // the pager to that tab's index, then check its flag.
                resetTop();
                findViewById(R.id.image).setSelected(true);
                mViewPager.setCurrentItem(2);
                if (mIsInitImageData) {
                    ((InquiryOrderLayout) mViewList.get(0).getViewList().get(0)).getReservationOrderList();
                    mIsInitVideoData = false;
                }
                break;
            case R.id.video:
                resetTop();
                findViewById(R.id.video).setSelected(true);
                mViewPager.setCurrentItem(0);
                if (mIsInitVideoData) {
                    ((InquiryOrderLayout) mInquiryOrderView.getViewList().get(0)).getReservationOrderList();
                    mIsInitVideoData = false;
                }
                break;
            case R.id.online_doctor:
                resetTop();
                findViewById(R.id.online_doctor).setSelected(true);
                mViewPager.setCurrentItem(1);
                if (mIsInitOnlineDoctor) {
                    mIsInitOnlineDoctor = false;
                }
                break;
        }
    }

    /**
     * Every tab selection goes through this method, so at most one tab is selected at a time.
     */
    private void resetTop() {
        findViewById(R.id.image).setSelected(false);
        findViewById(R.id.video).setSelected(false);
        findViewById(R.id.online_doctor).setSelected(false);
    }

    @Override
    public void finish() {
        super.finish();
        // The 0 means no enter animation for the screen being revealed, and out_right plays on
        // this screen as it closes.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    protected void initUIandEvent() {
    }

    @Override
    protected void deInitUIandEvent() {

    }
}
