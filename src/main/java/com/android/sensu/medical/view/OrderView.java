/*
 * Shows a paged list of orders of one type, with pull-to-refresh and pull-up loading. initData
 * stores the type and the contact-click listener and loads page 1; a refresh resets to page 1, and
 * load-more requests the current mPageNum. Each successful reply clears the adapter only for page
 * 1, appends the reply, and advances mPageNum, so pages are fetched in the order 1, 2, 3. The
 * loading overlay shown at inflation is hidden by the first reply or failure. The refresh view's
 * spinners stop on completion or on error.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.PeOrderRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.andview.refreshview.XRefreshView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderView extends LinearLayout {
    private OrderAdapter mOrderAdapter;
    private XRefreshView mXRefreshView;
    private EmptyLayout mEmptyLayout;
    /**
     * The next page to request. It starts at 1 and rises by one only after a successful reply, so
     * a failed load retries the same page.
     */
    private int mPageNum = 1;
    /**
     * Passed to the server unchanged to select which orders are listed.
     */
    private int mType;
    private OrderAdapter.OnContactClick mContactClickListener;

    public OrderView(Context context) {
        super(context);
    }

    public OrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRefreshView();
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // Any response or failure hides this overlay. A non-zero errCode also shows the server's
        // message.
        mEmptyLayout.showLoading();
        RecyclerView mOrderRecycleView = (RecyclerView) findViewById(R.id.order_recycle);
        mOrderRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mOrderRecycleView.setAdapter(mOrderAdapter = new OrderAdapter(getContext()));

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Resetting before the request makes the reply clear the adapter instead of
                // appending to it.
                mPageNum = 1;
                getOrder();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // There is no reset here, so loading continues from mPageNum, which the last
                // successful reply advanced.
                getOrder();
            }
        });
    }

    private void initRefreshView() {
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        // More items load only on a pull-up gesture, not automatically when the end of the list is
        // reached.
        mXRefreshView.setAutoLoadMore(false);
        // 1000 is passed to CustomHeader's constructor unchanged.
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    public void initData(int type, OrderAdapter.OnContactClick listener) {
        this.mType = type;
        this.mContactClickListener = listener;
        mPageNum = 1;
        getOrder();
    }

    private void getOrder() {
        // Requests 10 orders per page; mType and mPageNum are read at the moment the call is made.
        ApiManager.create(ApiServiceV3.class).getPeOrderList(UserManager.getHeadAccessToken(), mType,
                mPageNum, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PeOrderRep>() {
            @Override
            public void onCompleted() {
                // Both spinners are stopped whichever gesture started the load, because one
                // request serves both.
                mXRefreshView.stopLoadMore();
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onError(Throwable e) {
                mEmptyLayout.hide();
                mXRefreshView.stopLoadMore();
                mXRefreshView.stopRefresh();
            }

            @Override
            public void onNext(PeOrderRep peOrderRep) {
                if (!peOrderRep.errCode.equals("0")) {
                    mEmptyLayout.hide();
                    PromptUtils.showToast(peOrderRep.errMsg);
                    return;
                }
                mEmptyLayout.hide();
                // For example, after pages 1 and 2 have loaded, mPageNum is 3. A pull-down sets it
                // back to 1, so the next reply here replaces the list rather than appending.
                if (mPageNum == 1) {
                    mOrderAdapter.clear();
                }
                // The listener from initData is passed along with each page.
                mOrderAdapter.setOrderRep(peOrderRep, mContactClickListener);
                mPageNum++;
            }
        });
    }

}
