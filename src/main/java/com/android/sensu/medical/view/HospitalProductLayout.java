/*
 * Shows a paged list of one hospital's products inside a pull-to-refresh container. Inflation sets
 * up the refresh view, the empty-state layout in its loading state, and the adapter. initData then
 * stores the hospital id and loads the first page. Each successful page hides the empty layout,
 * appends to the adapter and advances mPageNum, which the refresh and load-more callbacks share.
 * Refresh rewinds it to 1, so the next response clears the list first.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class HospitalProductLayout extends LinearLayout {


    /**
     * Next page to request. When it is 1, the next success replaces the list instead of appending
     * to it.
     */
    private int mPageNum = 1;
    private String mHospitalId = "";
    private XRefreshView mXRefreshView;
    private ProductAdapter mProductAdapter;
    private EmptyLayout mEmptyLayout;

    public HospitalProductLayout(Context context) {
        super(context);
    }

    public HospitalProductLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HospitalProductLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the listener is set below, because it assigns mXRefreshView.
        initRefreshView();

        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // Stays in the loading state until the first response either hides it or switches it to
        // the error state.
        mEmptyLayout.showLoading();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mProductAdapter = new ProductAdapter(getContext());
        recyclerView.setAdapter(mProductAdapter);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                mPageNum = 1;
                getProduct();

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getProduct();

            }
        });


    }

    private void initRefreshView() {


        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        // Pull-to-load and pull-to-refresh both start disabled here, unlike the other paged list
        // views in this package, which enable pull-load.
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setPullRefreshEnable(false);
        mXRefreshView.setAutoLoadMore(false);
        CustomHeader customHeader = new CustomHeader(getContext(), 1000);
        mXRefreshView.setCustomHeaderView(customHeader);

        CustomFooterView customFooterView = new CustomFooterView(getContext());
        mXRefreshView.setCustomFooterView(customFooterView);

        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    public void initData(String id) {
        this.mHospitalId = id;

        getProduct();
    }

    private void getProduct() {
        Map<String, Object> map = new HashMap<>();
        map.put("hospital_id", mHospitalId);
        map.put("category_child_id", "");
        map.put("page", mPageNum);
        map.put("count", 10);
        ApiManager.getApiService()
                .product(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductRep>() {
                    // Under RxJava a stream ends with either onCompleted or onError, never both,
                    // so each of them stops the refresh and load-more indicators.
                    @Override
                    public void onCompleted() {
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();

                    }

                    @Override
                    public void onError(Throwable e) {
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                        mEmptyLayout.showError();
                    }

                    @Override
                    public void onNext(ProductRep productRep) {
                        // A non-zero error code shows the server's message and the error state
                        // without advancing the page counter, so a retry asks for the same page.
                        if (!productRep.errCode.equals("0")) {
                            PromptUtils.showToast(productRep.errMsg);
                            mEmptyLayout.showError();
                            return;
                        }
                        mEmptyLayout.hide();
                        // Example: initData requests page 1; this branch clears the adapter, the
                        // result is appended, and mPageNum becomes 2. A later load-more then asks
                        // for page 2 and appends without clearing.
                        if(mPageNum == 1){
                            mProductAdapter.clear();
                        }
                        mProductAdapter.setProductRep(productRep);
                        mPageNum ++;
                    }
                });
    }
}
