/*
 * Shows the user's collected hospitals in a pull-to-refresh list, fetching pages of 10 from
 * v2_hospitalCollectionList with the header access token and passing each successful page to a
 * HospitalAdapter. onFinishInflate builds the refresh view and the adapter, and initData starts
 * the first load, so inflation must finish before initData runs. A pull-down resets mPageNum to 1,
 * a load-more reuses it, and onNext bumps it after a page is accepted. The request is issued from
 * the ParamsManger.checkToken callback.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.HospitalAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.HospitalRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectionHospitalLayout extends LinearLayout {

    /**
     * Public; set only during onFinishInflate, so it is null before inflation.
     */
    public XRefreshView mXRefreshView;
    private HospitalAdapter mHospitalAdapter;
    /**
     * Next page to request, starting at 1; only an onNext with a zero error code advances it.
     */
    private int mPageNum = 1;

    public CollectionHospitalLayout(Context context) {
        super(context);
    }

    public CollectionHospitalLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionHospitalLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Has to come first: it assigns mXRefreshView, which the listener call below dereferences.
        initRefreshView();

        RecyclerView collectionHospitalRecycler = (RecyclerView) findViewById(R.id.collection_hospital_recycler);
        collectionHospitalRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mHospitalAdapter = new HospitalAdapter(getContext());
        collectionHospitalRecycler.setAdapter(mHospitalAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                mPageNum = 1;
                getCollectionHospital();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getCollectionHospital();
            }

        });
    }

    /**
     * Does not reset the page, so it loads page 1 only while mPageNum is still 1.
     */
    public void initData() {
        getCollectionHospital();
    }

    private void initRefreshView() {
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        //关闭自动加载更多
        mXRefreshView.setAutoLoadMore(false);
        //设置header与footer
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        //使上下拉有作用
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    private void getCollectionHospital() {
        final Map<String, Object> map = new HashMap<>();
        map.put("count", 10);
        // The page number is copied into the map now, when the method runs, not when the token
        // callback fires.
        map.put("page", mPageNum);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().v2_hospitalCollectionList(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<HospitalRep>() {
                            @Override
                            public void onCompleted() {
                                // Stops both indicators, since the same subscriber serves
                                // pull-down and load-more.
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // mPageNum is left unchanged on failure, so the next load-more
                                // asks for the same page again.
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }

                            @Override
                            public void onNext(HospitalRep hospitalRep) {
                                if (!hospitalRep.errCode.equals("0")) {
                                    return;
                                }
                                // Reads mPageNum at response time, not the page that was sent;
                                // after a pull-down it is 1, so the list is cleared before the new
                                // rows are set.
                                if (mPageNum == 1) {
                                    mHospitalAdapter.clear();
                                }
                                mHospitalAdapter.setHospitalReq(hospitalRep);
                                // Example: page 1 succeeds and this makes mPageNum 2, so the next
                                // load-more sends page 2.
                                mPageNum++;
                            }
                        });
            }
        });
    }

}
