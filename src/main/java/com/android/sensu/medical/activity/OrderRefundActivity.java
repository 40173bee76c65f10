/*
 * Shows a paged list of refund orders, fetched ten at a time from the order-list API into a
 * RecyclerView. Pull-to-refresh resets the page counter to 1 and fetches again, while load-more
 * fetches with the current counter. Each fetch checks the token first, sends the request on an IO
 * thread and handles the reply on the main thread. A successful first page clears the adapter
 * before the new data is set, and each successful reply advances the counter.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderRefundAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.OrderRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.view.EmptyLayout;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderRefundActivity extends BaseActivity {
    private OrderRefundAdapter mOrderAdapter;
    private EmptyLayout mEmptyLayout;
    /**
     * Next page to request. It rises only after a successful reply, so a failed load-more asks for
     * the same page again.
     */
    private int mPageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_refund);
        // mTitleView is inherited from BaseActivity and may be null here, so the title is set only
        // when it exists.
        if (mTitleView != null) {
            mTitleView.setTitle("退款订单");
        }
        initViews();
    }

    private void initViews() {
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // The loading overlay stays up until the first reply or error hides it.
        mEmptyLayout.showLoading();
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.order_recycle);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOrderAdapter = new OrderRefundAdapter(this);
        mRecyclerView.setAdapter(mOrderAdapter);

        // mXRefreshView is also inherited from BaseActivity. Both callbacks share mPageNum with
        // getOrder.
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Resetting to 1 makes the next successful reply clear the adapter instead of
                // keeping the old rows.
                mPageNum = 1;
                getOrder();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getOrder();
            }
        });

        getOrder();
    }

    private void getOrder() {
        // The map is final because the anonymous token listener captures it, and the page number
        // is read when the map is built, not when the request runs.
        final Map<String, Object> map = new HashMap<>();
        // order status 5 selects the refund orders
        map.put("order_status", 5);
        map.put("count", 10);
        map.put("page", mPageNum);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().orderList(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<OrderRep>() {
                            @Override
                            public void onCompleted() {
                                // Both indicators are stopped, since this callback cannot tell
                                // whether a refresh or a load-more started the request.
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the list and the page number stay as they were.
                                mEmptyLayout.hide();
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }

                            @Override
                            public void onNext(OrderRep response) {
                                // A non-zero errCode hides the overlay, shows the server's
                                // message and returns early, leaving the page number as it was.
                                if (!response.errCode.equals("0")) {
                                    mEmptyLayout.hide();
                                    PromptUtils.showToast(response.errMsg);
                                    return;
                                }
                                mEmptyLayout.hide();
                                // Only the first page empties the adapter, so later pages keep the
                                // existing contents.
                                if (mPageNum == 1) {
                                    mOrderAdapter.clear();
                                }
                                mOrderAdapter.setOrderRep(response);
                                // For example, after pages 1 and 2 succeed, mPageNum is 3 and the
                                // next load-more requests page 3.
                                mPageNum++;
                            }
                        });
            }
        });
    }
}
