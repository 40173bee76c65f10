/*
 * Shows one category of the user's coupons as a paged, pull-to-refresh list, with a link to a
 * screen for claiming more. After inflation the refresh view, list and click handlers are wired
 * up. initData then picks the category and loads page one, and pull-down and pull-up both reuse
 * getCoupon, with mPageNum as the shared paging cursor. Each request first passes a token check,
 * and the reply feeds the adapter. onCompleted then inspects the adapter to choose between the
 * list and an empty message. setGetCouponShow separately toggles the claim link and fetches the
 * count shown beside it.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.GetCouponActivity;
import com.android.sensu.medical.adapter.CouponAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.CouponRep;
import com.android.sensu.medical.response.CouponServiceRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponView extends LinearLayout{

    /**
     * Next page to request. It is reset to 1 for a fresh load and advanced only after onNext
     * accepts a page.
     */
    private int mPageNum = 1;
    private XRefreshView mXRefreshView;
    private CouponAdapter mCouponAdapter;
    private RecyclerView mRecyclerView;
    private TextView mCouponNum;
    /**
     * Coupon category sent as the type parameter and used to pick the empty message; set by
     * initData.
     */
    private String mType;


    public CouponView(Context context) {
        super(context);
    }

    public CouponView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the listener is set below, because it assigns mXRefreshView from the
        // layout.
        initRefreshView();
        mRecyclerView = (RecyclerView) findViewById(R.id.coupon_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mCouponAdapter = new CouponAdapter(getContext()));
        mCouponNum = (TextView) findViewById(R.id.get_coupon_num);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // A pull-down restarts at page 1, so onNext clears the adapter before adding the
                // reply; a pull-up keeps the cursor and adds the next page.
                mPageNum = 1;
                getCoupon();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getCoupon();
            }
        });
        findViewById(R.id.get_coupon_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), GetCouponActivity.class));
            }
        });
    }

    public void setGetCouponShow(boolean isVisibility){
        findViewById(R.id.get_coupon_layout).setVisibility(isVisibility ? VISIBLE : GONE);
        // The count is fetched only when the link is shown; hiding it leaves the last count text
        // in place.
        if (isVisibility){
            getCouponNum();
        } 
    }

    private void initRefreshView() {
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    /**
     * Entry point for loading. It must be called after inflation, because getCoupon uses the views
     * found in onFinishInflate.
     */
    public void initData(String type){
        mPageNum = 1;
        mType = type;
        getCoupon();
    }

    private void getCoupon(){
        // The page number is copied into the map now, so the request sends the value at call time
        // even if mPageNum changes before the token check calls back.
        final Map<String, Object> map = new HashMap<>();
        map.put("type", mType);
        map.put("count", 10);
        map.put("page", mPageNum);
        // The coupon request is issued only from the token check's callback, so nothing is fetched
        // unless that callback fires.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService()
                        .coupon(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<CouponRep>() {
                            @Override
                            public void onCompleted() {
                                // Under RxJava's contract onCompleted does not follow onError, so
                                // list and empty-view visibility is updated only after a stream
                                // completes.
                                mXRefreshView.stopRefresh();
                                mXRefreshView.stopLoadMore();
                                // Visibility is decided from the adapter's current response rather
                                // than from the reply just received. A null response or zero items
                                // shows the empty view.
                                if (mCouponAdapter.getCouponRep() != null && mCouponAdapter.getCouponRep().data.items.size() != 0){
                                    mRecyclerView.setVisibility(VISIBLE);
                                    findViewById(R.id.empty_view).setVisibility(GONE);
                                } else {
                                    mRecyclerView.setVisibility(GONE);
                                    findViewById(R.id.empty_view).setVisibility(VISIBLE);
                                    // Types "1", "2" and "3" each get their own empty message; any
                                    // other type keeps the text already in the layout.
                                    if (mType.equals("1")){
                                        ((TextView) findViewById(R.id.empty_view)).setText("您暂无可以使用的优惠券");
                                    } else if (mType.equals("2")){
                                        ((TextView) findViewById(R.id.empty_view)).setText("您暂无已使用的优惠券");
                                    } else if (mType.equals("3")){
                                        ((TextView) findViewById(R.id.empty_view)).setText("您暂无已过期的优惠券");
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                mXRefreshView.stopRefresh();
                                mXRefreshView.stopLoadMore();
                            }

                            @Override
                            public void onNext(CouponRep rep) {
                                // A non-"0" error code drops the reply silently: the adapter is
                                // untouched and the page cursor does not advance.
                                if (!rep.errCode.equals("0")){
                                    return;
                                }
                                if (mPageNum == 1){
                                    mCouponAdapter.clear();
                                }
                                mCouponAdapter.setCouponRep(rep);
                                // Because the cursor advances only here, a failed or rejected load
                                // retries the same page on the next pull-up.
                                mPageNum++;
                            }
                        });
            }
        });
    }

    private void getCouponNum(){
        ApiManager.getApiService()
                .getCouponService(UserManager.getHeadAccessToken())
                .compose(ApiTransformer.<CouponServiceRep>create())
                .subscribe(new ApiSubscriber<CouponServiceRep>() {
                    @Override
                    public void onSuccess(CouponServiceRep rep) {
                        // The number shown is the size of the returned list; for example, three
                        // entries display "3".
                        mCouponNum.setText(rep.data.size() + "");
                    }

                    // Failures are ignored, leaving the count text as it was.
                    @Override
                    public void onFailed(Throwable error) {

                    }
                });
    }

}
