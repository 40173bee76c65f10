/*
 * Lists the coupons that can be applied to one product purchase, chosen by a product id, a use
 * type and a total amount passed in the intent. initViews reads those extras, attaches the adapter
 * and starts the request. getCouponProduct sends them after a token check, hands the response to
 * the adapter, and shows either the list or an empty view depending on the adapter's item count.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.CouponProductAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.CouponProductRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;

public class CouponProductActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    private CouponProductAdapter mCouponProductAdapter;

    /**
     * Filled from intent extras in initViews and sent unchanged, as strings, in the request map; a
     * missing extra gives null.
     */
    private String mMainProductId;

    private String mTotalCount;

    private String mType;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_product);
        if (mTitleView != null) {
            mTitleView.setTitle("选择优惠券");
        }
        initViews();
    }

    private void initViews() {
        mMainProductId = getIntent().getStringExtra("main_product_id");
        mTotalCount = getIntent().getStringExtra("product_total_amount");
        mType = getIntent().getStringExtra("type");
        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mCouponProductAdapter = new CouponProductAdapter(this));
        getCouponProduct();
    }

    private void getCouponProduct() {
        // Built outside the callback and declared final so the anonymous listener can read it.
        final HashMap<String, Object> map = new HashMap<>();
        map.put("relation_id", mMainProductId);
        map.put("use_confine", mType);
        map.put("amount", mTotalCount);
        // The request starts only inside onCheckTokenApi, so it runs once ParamsManger's token
        // check calls back.
        ParamsManger.checkToken(new OnTokenApiListener() {
        @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().couponProduct(UserManager.getHeadAccessToken(), map).compose(new RxTransformer<CouponProductRep>()).subscribe(new ApiSubscriber<CouponProductRep>() {
                    @Override
                    public void onSuccess(CouponProductRep rep) {
                        mCouponProductAdapter.setCouponRep(rep);
                        // Example: a response that yields zero items shows empty_view and hides
                        // the list; one or more items does the reverse.
                        if (mCouponProductAdapter.getItemCount() > 0) {
                            findViewById(R.id.empty_view).setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // A failed request shows empty_view and leaves the list's visibility as it
                        // was.
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    }
                });
            }
        });

    }


    @Override
    public void finish() {
        super.finish();
        // Closing uses the out_right exit animation and no enter animation.
        overridePendingTransition(0, R.anim.out_right);
    }

}
