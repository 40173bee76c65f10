/*
 * Shows trips in two swipeable pages, not yet started and finished, each a MyPlanView, with a tab
 * row above them. Tabs and pages stay in step both ways: tapping a tab marks it and moves the
 * pager, and a swipe calls the same onClick through the page listener. The first page loads data
 * type "1" once during setup, while the second loads type "2" each time its tab is selected.
 * resetTitle clears both tabs before one is marked, so only one tab and underline show at a time.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.view.MyPlanView;

import java.util.ArrayList;
import java.util.List;

public class PlanActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;

    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Holds exactly the two pages built in initViewList: index 0 is not started, index 1 is
     * finished.
     */
    private List<View> mViewList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan);
        if (mTitleView != null) {
            mTitleView.setTitle("行程");
        }
        initViews();
    }

    private void initViews() {
        initViewList();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe acts as a tap on the page's tab. A tapped tab is already selected, so its
                // page is not loaded twice.
                if (!findViewById(new int[]{R.id.start_text, R.id.finish_text}[position]).isSelected()) {
                    onClick(findViewById(new int[]{R.id.not_start_layout, R.id.already_finish_layout}[position]));
                }
            }
        });
        // The page count must match the two views built in initViewList. Page 0 is filled right
        // after this; page 1 is filled only when its tab is tapped or its page is swiped to.
        mViewPagerAdapter.setShowPageCount(mViewList.size());

        ((MyPlanView) mViewList.get(0)).initData("1");
        resetTitle();
        findViewById(R.id.start_text).setSelected(true);
        findViewById(R.id.start_line).setVisibility(View.VISIBLE);
        findViewById(R.id.not_start_layout).setOnClickListener(this);
        findViewById(R.id.already_finish_layout).setOnClickListener(this);
    }

    private void initViewList() {
        for (int i = 0; i < 2; i++) {
            // Inflated with no parent; the pager attaches each view when it shows that page.
            MyPlanView mPlanView = (MyPlanView) LayoutInflater.from(PlanActivity.this).inflate(R.layout.my_plan_view, null);
            mViewList.add(mPlanView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.already_finish_layout:
                resetTitle();
                findViewById(R.id.finish_text).setSelected(true);
                findViewById(R.id.finish_line).setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(1);
                ((MyPlanView) mViewList.get(1)).initData("2");
                break;
            case R.id.not_start_layout:
                resetTitle();
                findViewById(R.id.start_text).setSelected(true);
                findViewById(R.id.start_line).setVisibility(View.VISIBLE);
                // Page 0 is not reloaded here; its data comes only from the initData call in
                // initViews.
                mViewPager.setCurrentItem(0);
                break;
        }
    }

    private void resetTitle() {
        findViewById(R.id.start_text).setSelected(false);
        findViewById(R.id.finish_text).setSelected(false);
        findViewById(R.id.start_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.finish_line).setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the out_right exit animation in place of the default one.
        overridePendingTransition(0, R.anim.out_right);
    }
}
