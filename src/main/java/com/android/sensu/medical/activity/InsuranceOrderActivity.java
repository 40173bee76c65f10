/*
 * Shows insurance orders in four swipeable pages, each an InsuranceOrderView given its own status
 * filter, with a row of four tabs above them kept in step with the pager. initViewList builds the
 * pages and onCreate hands them to a ViewPagerAdapter. Both tab taps and page swipes end in
 * onClick, which marks one tab selected, asks that page to fetch its orders and moves the pager.
 * The tab selection state is what stops a tap, and the swipe it causes, from fetching twice. The
 * nested adapter builds order rows whose taps open the detail and policy screens.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.view.InsuranceOrderView;

import java.util.ArrayList;
import java.util.List;

public class InsuranceOrderActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;

    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * An index in this list is both the tab index and the pager position: 0 all_order, 1
     * wait_pay_order, 2 already_pay_order, 3 finish_order. onClick and the page listener both rely
     * on that order.
     */
    private List<InsuranceOrderView> mViewList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insurance_order);

        if (mTitleView != null) {
            mTitleView.setTitle("保险订单");
        }

        // The pages must exist before the adapter is built, because the adapter is given this list
        // and told its size; with four pages the pager shows four.
        initViewList();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // The id array has to stay in mViewList's order. Swiping to position 2 looks up
            // already_pay_order and taps it, which fetches page 2.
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

        // Starts with the first tab selected to match page 0, which initViewList has already
        // fetched. onClick is not run here, so that first fetch is not repeated.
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
     * Builds the pages in tab order with status "" for all orders, then "1", "2" and "3". Only
     * page 0 fetches now. The other pages fetch when their tab is clicked or their page is swiped
     * to.
     */
    private void initViewList() {
        for (int index = 0; index < 4; index ++) {
            InsuranceOrderView view = (InsuranceOrderView) LayoutInflater.from(this).inflate(R.layout.view_insurance_order, null);
            if (index == 0) {
                view.setStatus("");
                view.getInsuranceOrder();
            } else if (index == 1) {
                view.setStatus("1");
            } else if (index == 2) {
                view.setStatus("2");
            } else if (index == 3) {
                view.setStatus("3");
            }

            mViewList.add(view);
        }
    }

    /**
     * Every tap on a tab fetches its page again, even when that page is already showing, so
     * tapping a tab refreshes its list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_order:
                // The selection is set before setCurrentItem because moving the pager fires
                // onPageSelected at once. The listener finds the tab already selected and does not
                // call back into onClick. The three cases below keep the same order.
                findViewById(R.id.all_order).setSelected(true);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(false);

                mViewList.get(0).getInsuranceOrder();
                mViewPager.setCurrentItem(0);
                break;
            case R.id.wait_pay_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(true);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(false);

                mViewList.get(1).getInsuranceOrder();
                mViewPager.setCurrentItem(1);
                break;
            case R.id.already_pay_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(true);
                findViewById(R.id.finish_order).setSelected(false);

                mViewList.get(2).getInsuranceOrder();
                mViewPager.setCurrentItem(2);
                break;
            case R.id.finish_order:
                findViewById(R.id.all_order).setSelected(false);
                findViewById(R.id.wait_pay_order).setSelected(false);
                findViewById(R.id.already_pay_order).setSelected(false);
                findViewById(R.id.finish_order).setSelected(true);

                mViewList.get(3).getInsuranceOrder();
                mViewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Row adapter for order lists, built on this activity's context. Its rows carry no order data;
     * binding a row only wires two taps, each opening a screen with the slide-in-from-right
     * animation.
     */
    class InsuranceOrderAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(InsuranceOrderActivity.this).inflate(R.layout.insurance_order_item, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ChildViewHolder viewHolder = (ChildViewHolder) holder;
            viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(InsuranceOrderActivity.this, InsuranceOrderDetailActivity.class));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });

            viewHolder.mCheckPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(InsuranceOrderActivity.this, PolicyDetailActivity.class));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
        }

        /**
         * The row count is fixed at five, independent of any order list.
         */
        @Override
        public int getItemCount() {
            return 5;
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {
            LinearLayout mItem;
            TextView mCheckPolicy;

            /**
             * mCheckPolicy is bound to the check_report view of insurance_order_item; tapping it
             * opens PolicyDetailActivity.
             */
            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (LinearLayout) itemView.findViewById(R.id.item);
                mCheckPolicy = (TextView) itemView.findViewById(R.id.check_report);
            }
        }
    }
}
