/*
 * Loads a paged list of items from the V3 API's getPE call, filtered by category, hospital and
 * district, into a RecyclerView inside an XRefreshView. Pull-down refresh resets mPageNum to 1,
 * and load-more requests whatever page mPageNum holds. Each successful response advances mPageNum,
 * and a page-1 response clears the adapter first. setInMain must be called before initData: in
 * main mode the request asks for recommended items, pull-up loading is switched off and at most
 * five items are shown. reloadData swaps the filters, starts again from page 1 and cancels any
 * request still running.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.PEAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.response.PERep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PEView extends LinearLayout {
    public PEView(Context context) {
        super(context);
    }

    public PEView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PEView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private PEAdapter mProductAdapter;
    private XRefreshView mXRefreshView;
    /**
     * Page number for the next request; the value 1 also tells onNext to clear the adapter before
     * handing over the response.
     */
    private int mPageNum = 1;
    private static final int MAIN_VIEW_MAX_ITEMS = 5;
    /**
     * Sent to the server as district_id.
     */
    private int cityId = 0;
    private int peID = 0;
    private int hospitalId = 0;
    private RecyclerView recyclerView;
    /**
     * The request started by the last getProduct call, kept so the next call can cancel it.
     */
    private Subscription mSubscription;

    public boolean isInMain() {
        return mInMain;
    }

    public void setInMain(boolean inMain) {
        mInMain = inMain;
    }

    private boolean mInMain = false;

    /**
     * Children are looked up by id, so this only works once the layout's children are inflated.
     * initRefreshView runs first because it assigns mXRefreshView, which the listener below is
     * attached to.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRefreshView();
        recyclerView = findViewById(R.id.recycler);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        mProductAdapter = new PEAdapter(getContext());
        recyclerView.setAdapter(mProductAdapter);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Back to page 1 so the response replaces the list instead of adding to it.
                mPageNum = 1;
                getProduct();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // mPageNum is not changed here; it already points at the next page because the
                // last successful onNext advanced it.
                getProduct();
            }
        });
    }

    private void initRefreshView() {
        mXRefreshView = findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(false);

        CustomHeader mXRefreshViewHeader = new CustomHeader(getContext(), 1000);
        mXRefreshView.setCustomHeaderView(mXRefreshViewHeader);

        CustomFooterView mCustomFooterView = new CustomFooterView(getContext());
        mXRefreshView.setCustomFooterView(mCustomFooterView);

        mXRefreshView.enableRecyclerViewPullUp(true);//"滚动至底部"  是否开启上拉加载更多功能
        mXRefreshView.enablePullUpWhenLoadCompleted(true);//刷新完成后 隐藏Footerview 也可以继续上拉
    }

    public void initData() {
        mPageNum = 1;
        if (isInMain()) {
            // Stops the list from passing its scrolling to an enclosing scrolling parent as nested
            // scroll.
            recyclerView.setNestedScrollingEnabled(false);
        }

        // In main mode every form of pull-up loading is turned off, so only the first page is
        // requested. Outside main mode these calls turn it back on, matching initRefreshView.
        mXRefreshView.setPullLoadEnable(!mInMain);

        mXRefreshView.enableReleaseToLoadMore(!mInMain);
        mXRefreshView.enableRecyclerViewPullUp(!mInMain);
        mXRefreshView.enablePullUpWhenLoadCompleted(!mInMain);
        getProduct();
    }

    public void reloadData(int peID, int cityId) {
        // Keeps the hospital filter currently set and changes only the category and district.
        reloadData(peID, this.hospitalId, cityId);
    }

    public void reloadData(int id, int hosId, int cityId) {
        mPageNum = 1;
        this.peID = id;
        this.hospitalId = hosId;
        this.cityId = cityId;
        getProduct();
    }


    /**
     * Requests 10 items for page mPageNum with the current filters. The keyword is sent empty, and
     * is_recommend is 1 only in main mode.
     */
    private void getProduct() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", mPageNum);
        map.put("count", 10);
        map.put("category_id", peID);
        map.put("hospital_id", hospitalId);
        map.put("district_id", cityId);
        map.put("keyword", "");
        map.put("is_recommend", mInMain ? 1 : 0);

        // Cancelling the earlier request stops a slower, older response from arriving after this
        // one and mixing its items into the list.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // The request runs on the io scheduler and its callbacks are delivered on the main thread,
        // because they touch views and the adapter.
        mSubscription = ApiManager.create(ApiServiceV3.class).getPE(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PERep>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are stopped because the request may have been started by
                        // either a refresh or a load-more.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                        PromptUtils.showToast("加载失败，请重试");
                    }

                    @Override
                    public void onNext(PERep rep) {
                        // A non-"0" errCode shows the server's message and returns before
                        // mPageNum++, so the next load-more asks for the same page again.
                        // onCompleted still stops the indicators.
                        if (!rep.errCode.equals("0")) {
                            PromptUtils.showToast(rep.errMsg);
                            return;
                        }
                        if (mPageNum == 1) {
                            mProductAdapter.clear();
                        }


                        // In main mode the returned list is trimmed in place to its first five
                        // entries. With 8 items, i reaches 5, 6 and 7 on the last three, and those
                        // are removed, leaving indexes 0 to 4. Iterator.remove is used because
                        // removing through the list while iterating it would throw
                        // ConcurrentModificationException.
                        if (isInMain()) {
                            // The main screen shows only the first few items
                            if (rep.data.items.size() > MAIN_VIEW_MAX_ITEMS) {
                                int i = 0;

                                for (Iterator<PERep.ProductItem> iterator = rep.data.items.iterator();
                                     iterator.hasNext(); ) {
                                    iterator.next();
                                    if (i > MAIN_VIEW_MAX_ITEMS - 1) {
                                        iterator.remove();
                                    }
                                    i++;
                                }
                            }
                            mProductAdapter.setProductRep(rep);
                        } else {
                            mProductAdapter.setProductRep(rep);
                        }
                        // Runs only after a successful response, so a failed page is requested
                        // again on the next load-more.
                        mPageNum++;
                    }
                });
    }
}
