/*
 * Lists coupons that are waiting to be claimed. They are loaded with the user's access token and
 * shown in a RecyclerView, and an empty view replaces the list when none are returned. Each row's
 * claim button sends that coupon's id. On success it shows the server message, reloads the whole
 * list and notifies watchers under IssueKey.REFRESH_COUPON. The adapter reads mCouponServiceRep
 * directly and reports zero items until the first load succeeds.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.CouponRep;
import com.android.sensu.medical.response.CouponServiceRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;

public class GetCouponActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private GetCouponAdapter mGetCouponAdapter;
    /**
     * Latest list response, or null before the first success. The adapter and the empty-view
     * toggle both read it.
     */
    private CouponServiceRep mCouponServiceRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coupon);
        if (mTitleView != null) {
            mTitleView.setTitle("待领取");
        }

        initViews();
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mGetCouponAdapter = new GetCouponAdapter();
        mRecyclerView.setAdapter(mGetCouponAdapter);

        // Loaded after the adapter is attached. Until the response arrives, getItemCount returns
        // 0.
        getCouponNum();
    }

    private void getCouponNum() {
        ApiManager.getApiService()
                .getCouponService(UserManager.getHeadAccessToken())
                .compose(ApiTransformer.<CouponServiceRep>create())
                .subscribe(new ApiSubscriber<CouponServiceRep>() {
                    @Override
                    public void onSuccess(CouponServiceRep data) {
                        // The response is replaced as a whole, and notifyDataSetChanged rebinds
                        // every row from the new data.
                        mCouponServiceRep = data;
                        mGetCouponAdapter.notifyDataSetChanged();

                        // Exactly one of the empty view and the list is visible, chosen by whether
                        // the new list has any items.
                        if (mCouponServiceRep.data.size() > 0) {
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    // On failure nothing changes, so the screen keeps whatever it showed before.
                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    /**
     * The adapter has a single row type and takes its rows from the activity's mCouponServiceRep.
     */
    public class GetCouponAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so the inflater does not apply the
            // layout_width and layout_height of the item's root view.
            return new ChildViewHolder(LayoutInflater.from(GetCouponActivity.this).inflate(R.layout.item_get_coupon, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Declared final so the click listener captures this row's coupon. The listener is set
            // again on every bind, so a recycled holder never claims the coupon it showed before.
            final CouponRep.CouponItem couponItem = mCouponServiceRep.data.get(position);

            childViewHolder.mTitle.setText(couponItem.title);
            childViewHolder.mEndTime.setText(couponItem.end_use_date);
            childViewHolder.mDiscountFee.setText(couponItem.discount_fee);
            // Builds the "spend at least this much" label around the coupon's minimum amount.
            childViewHolder.mMinAmount.setText("满" + couponItem.minimum_amount + "可用");
            childViewHolder.mUseConfine.setText(couponItem.use_confine_title);
            childViewHolder.mGetCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCouponService(couponItem);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The null check covers the time before the first load succeeds.
            return mCouponServiceRep == null ? 0 : mCouponServiceRep.data.size();
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {
            TextView mTitle, mEndTime, mDiscountFee, mMinAmount, mUseConfine, mGetCoupon;

            public ChildViewHolder(View view) {
                super(view);
                mTitle = (TextView) view.findViewById(R.id.title);
                mEndTime = (TextView) view.findViewById(R.id.end_time);
                mDiscountFee = (TextView) view.findViewById(R.id.discount_fee);
                mMinAmount = (TextView) view.findViewById(R.id.min_amount);
                mUseConfine = (TextView) view.findViewById(R.id.use_confine);
                mGetCoupon = (TextView) view.findViewById(R.id.get_coupon);
            }
        }
    }

    /**
     * Claims one coupon by id. A success reloads the full list rather than removing the row
     * locally, and a failure does nothing.
     */
    private void getCouponService(final CouponRep.CouponItem couponItem) {
        ApiManager.getApiService()
                .couponService(UserManager.getHeadAccessToken(), couponItem.id)
                .compose(ApiTransformer.<BaseRep>create())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep data) {
                        // The server's errMsg is shown as the toast text even when the claim
                        // succeeds.
                        PromptUtils.showToast(data.errMsg);

                        getCouponNum();

                        // Other watchers registered for REFRESH_COUPON can refresh their own
                        // coupon data.
                        WatchedImp.getInstance().notifyWatchers(IssueKey.REFRESH_COUPON, "");
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }
}
