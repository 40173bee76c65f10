/*
 * Holds the user's saved items in four swipeable pages (products, doctors, hospitals and
 * information), each a custom layout with its own initData loader, under a row of four tabs. Tabs
 * and pages share one index order, 0 product, 1 doctor, 2 hospital, 3 information, which onClick,
 * the page-change listener and addViews all rely on. Tapping a tab clears every tab through
 * resetTitle, marks the tapped tab and its underline, loads that page's data and moves the pager
 * to it. Swiping runs through the same onClick path. Closing the screen slides it out to the
 * right.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.view.CollectionDoctorLayout;
import com.android.sensu.medical.view.CollectionHospitalLayout;
import com.android.sensu.medical.view.CollectionInformationLayout;
import com.android.sensu.medical.view.CollectionProductLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements View
        .OnClickListener {

    private CollectionProductLayout mCollectionProductLayout;
    private CollectionDoctorLayout mCollectionDoctorLayout;
    private CollectionHospitalLayout mCollectionHospitalLayout;
    private CollectionInformationLayout mCollectionInformationLayout;
    /**
     * Insertion order fixes each page's position. The id arrays in the page-change listener and
     * the setCurrentItem indexes in onClick assume this order.
     */
    private List<View> mViewList = new ArrayList<>();
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        if (null != mTitleView) {
            mTitleView.setTitle("我的收藏");
        }
        initViews();
    }

    private void initViews() {
        // The first tab is selected directly rather than through onClick, because onClick would
        // call setCurrentItem on a pager that does not exist yet.
        resetTitle();
        findViewById(R.id.product_text).setSelected(true);
        findViewById(R.id.product_line).setVisibility(View.VISIBLE);
        // Must run before the adapter is built, since it fills mViewList and sets the layout
        // fields that onClick and initData use.
        addViews();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // The adapter is given the page count, four, taken from the list just filled.
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe acts as a tap on the page's tab. A tapped tab is already selected, so its
                // page is not loaded twice.
                if (!findViewById(new int[]{R.id.product_text, R.id.doctor_text, R.id.hospital_text, R.id.information_text}[position]).isSelected()) {
                    // Example: swiping to position 2 checks hospital_text and, if it is not
                    // selected, runs the hospital_layout branch of onClick.
                    onClick(findViewById(new int[]{R.id.product_layout, R.id.doctor_layout, R.id.hospital_layout, R.id.information_layout}[position]));
                }
            }
        });

        // Only the product page is loaded at start, because it is the page first shown. The other
        // pages load only when their tab is clicked or their page is swiped to.
        mCollectionProductLayout.initData();

        findViewById(R.id.product_layout).setOnClickListener(this);
        findViewById(R.id.doctor_layout).setOnClickListener(this);
        findViewById(R.id.hospital_layout).setOnClickListener(this);
        findViewById(R.id.information_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_layout:
                // Each branch clears the tabs and selects one before calling setCurrentItem, so
                // the page-change listener sees that tab already selected and does not call
                // onClick again.
                resetTitle();
                findViewById(R.id.product_text).setSelected(true);
                findViewById(R.id.product_line).setVisibility(View.VISIBLE);
                // initData is called on every tap, including a tap on the tab that is already
                // selected.
                mCollectionProductLayout.initData();
                mViewPager.setCurrentItem(0);
                break;
            case R.id.doctor_layout:
                resetTitle();
                findViewById(R.id.doctor_text).setSelected(true);
                findViewById(R.id.doctor_line).setVisibility(View.VISIBLE);
                mCollectionDoctorLayout.initData();
                mViewPager.setCurrentItem(1);
                break;
            case R.id.hospital_layout:
                resetTitle();
                findViewById(R.id.hospital_text).setSelected(true);
                findViewById(R.id.hospital_line).setVisibility(View.VISIBLE);
                mCollectionHospitalLayout.initData();
                mViewPager.setCurrentItem(2);
                break;
            case R.id.information_layout:
                resetTitle();
                findViewById(R.id.information_text).setSelected(true);
                findViewById(R.id.information_line).setVisibility(View.VISIBLE);
                mCollectionInformationLayout.initData();
                mViewPager.setCurrentItem(3);
                break;
        }
    }

    private void addViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each cast requires the layout's root element to be that custom view class; otherwise a
        // ClassCastException is thrown when the screen opens.
        mCollectionProductLayout = (CollectionProductLayout) inflater
                .inflate(R.layout.collection_product_layout, null);
        mCollectionDoctorLayout = (CollectionDoctorLayout) inflater
                .inflate(R.layout.collection_doctor_layout, null);
        mCollectionHospitalLayout = (CollectionHospitalLayout) inflater
                .inflate(R.layout.collection_hospital_layout, null);
        mCollectionInformationLayout = (CollectionInformationLayout) inflater
                .inflate(R.layout.collection_information_layout, null);

        mViewList.add(mCollectionProductLayout);
        mViewList.add(mCollectionDoctorLayout);
        mViewList.add(mCollectionHospitalLayout);
        mViewList.add(mCollectionInformationLayout);
    }

    /**
     * Deselects all four tabs and hides all four underlines. Callers then select exactly one, so
     * only one tab is marked at a time.
     */
    private void resetTitle() {
        findViewById(R.id.product_text).setSelected(false);
        findViewById(R.id.doctor_text).setSelected(false);
        findViewById(R.id.hospital_text).setSelected(false);
        findViewById(R.id.information_text).setSelected(false);

        findViewById(R.id.product_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.doctor_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.hospital_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.information_line).setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }
}
