/*
 * Shows DNA orders as four swipeable pages, one per order status filter, with four tabs above them
 * that stay in step with the pager. initViewList builds the pages and fetches only the first one.
 * A tab tap marks that tab selected, makes its page fetch its orders, then moves the pager. A
 * swipe runs the same onClick path through the page listener, so tab state, fetching and page
 * position change together whichever way the user moves.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.view.DnaOrderView;

import java.util.ArrayList;
import java.util.List;

public class DnaOrderActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    /**
     * Holds the four pages in tab order. The adapter is built from this list, so onCreate must
     * call initViewList before creating the adapter.
     */
    private List<DnaOrderView> mViewList = new ArrayList<>();
    private ViewPagerAdapter mViewPagerAdapter;
   

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dna_order);
        if (mTitleView != null) {
            mTitleView.setTitle("基因检测订单");
        }
        initViewList();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // The array index is the page position, so its order must match the pages in mViewList;
        // position 2, for example, maps to already_pay_order.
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
        // Passes the page count, which is 4 here.
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        
        // Starts with the first tab selected to match page 0, the only page fetched in
        // initViewList.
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
     * Page index i must match the tab order used in onClick (0 all, 1 wait pay, 2 already paid, 3
     * finished). Only page 0 fetches its orders here; the others fetch when their tab is tapped
     * or their page is swiped to.
     */
    private void initViewList() {
        for (int i = 0; i < 4; i++) {
            // Inflated with no parent; each page is attached later through the ViewPager adapter.
            DnaOrderView dnaOrderView = (DnaOrderView) LayoutInflater.from(this).inflate(R.layout.view_dna_order, null);
            if (i == 0) {
                // The all-orders page gets an empty status, while pages 1 to 3 get "1", "2" and
                // "3". Page 0 also fetches now because it is shown first.
                dnaOrderView.setStatus("");
                dnaOrderView.getDnaOrder();
            } else if (i == 1) {
                dnaOrderView.setStatus("1");
            } else if (i == 2) {
                dnaOrderView.setStatus("2");
            } else if (i == 3) {
                dnaOrderView.setStatus("3");
            }
            mViewList.add(dnaOrderView);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case selects only its own tab, reloads that page's orders and shows it. The fetch
        // runs even when the tab was already selected, so tapping the current tab refreshes it.
        // setCurrentItem then fires onPageSelected, and the isSelected check there stops a second
        // fetch.
        switch (v.getId()) {
            case R.id.all_order:
                findViewById(R.id.all_order).setSelected(true);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(false);
                mViewList.get(0).getDnaOrder();
                mViewPager.setCurrentItem(0);
                break;
            case R.id.wait_pay_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(true);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(false);
                mViewList.get(1).getDnaOrder();
                mViewPager.setCurrentItem(1);
                break;
            case R.id.already_pay_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(true);
                findViewById(R.id.finish_order).setSelected(false);
                mViewList.get(2).getDnaOrder();
                mViewPager.setCurrentItem(2);
                break;
            case R.id.finish_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(true);
                mViewList.get(3).getDnaOrder();
                mViewPager.setCurrentItem(3);
                break;
        }
    }

}
