/*
 * Runs a keyword product search and shows the results in a paged RecyclerView inside an
 * XRefreshView. initData stores the keyword and fetches page 1; pull-down refresh resets to page 1
 * and load-more fetches whatever page mPageNum holds. While no keyword is set, both gestures only
 * stop the indicators and send no request. Each successful response advances mPageNum, and a
 * page-1 response, or a page-1 failure, empties the list first.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ProductAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.response.ProductRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductSearchView extends LinearLayout {
    public ProductSearchView(Context context) {
        super(context);
    }

    public ProductSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ProductAdapter mProductAdapter;
    private XRefreshView mXRefreshView;
    private int mPageNum = 1;
    /**
     * An empty keyword means no search has been run; both refresh handlers check it before making
     * a request.
     */
    private String mKeyword = "";

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRefreshView();
        RecyclerView recyclerView = findViewById(R.id.recycler);
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        mProductAdapter = new ProductAdapter(getContext());
        recyclerView.setAdapter(mProductAdapter);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // With no keyword there is nothing to search, so the indicators are stopped at
                // once; otherwise the header would keep spinning with no request to end it.
                if (TextUtils.isEmpty(mKeyword)) {
                    mXRefreshView.stopLoadMore();
                    mXRefreshView.stopRefresh();
                } else {
                    mPageNum = 1;
                    getProduct();
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Load-more uses the same guard; with a keyword it requests the page mPageNum
                // already points at.
                if (TextUtils.isEmpty(mKeyword)) {
                    mXRefreshView.stopLoadMore();
                    mXRefreshView.stopRefresh();
                } else {
                    getProduct();
                }
            }
        });
    }

    public void initData(String keyword) {
        // Requests the first page for the new keyword.
        mKeyword = keyword;
        // Resetting to page 1 makes onNext clear the previous keyword's results before showing the
        // new ones.
        mPageNum = 1;
        getProduct();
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

        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    /**
     * hospital_id and category_child_id are sent empty, so only the name keyword narrows the
     * results, 10 per page.
     */
    private void getProduct() {
        Map<String, Object> map = new HashMap<>();
        map.put("hospital_id", "");
        map.put("category_child_id", "");
        map.put("name", mKeyword);
        map.put("page", mPageNum);
        map.put("count", 10);


        // The request runs on the io scheduler, and its callbacks run on the main thread, where
        // they update the adapter and the refresh view.
        ApiManager.getApiService().product(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductRep>() {
                    @Override
                    public void onCompleted() {
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                        // A failure on the first page empties and redraws the list, so a failed
                        // new search leaves no rows from the previous keyword. A failure on a
                        // later page keeps the rows already loaded.
                        if (mPageNum == 1) {
                            mProductAdapter.clear();
                            mProductAdapter.notifyDataSetChanged();
                        }
                        PromptUtils.showToast("加载失败，请重试");
                    }

                    @Override
                    public void onNext(ProductRep rep) {
                        // A non-"0" errCode shows the server's message and leaves mPageNum
                        // unchanged, so a retry asks for the same page.
                        if (!rep.errCode.equals("0")) {
                            PromptUtils.showToast(rep.errMsg);
                            return;
                        }
                        if (mPageNum == 1) {
                            mProductAdapter.clear();
                        }
                        mProductAdapter.setProductRep(rep);
                        // Advanced only after a successful response; the next load-more requests
                        // the following page.
                        mPageNum++;
                    }
                });
    }
}
