/*
 * Lists the products for one country, taken from the data given to setDoctorNational, in a paged
 * RecyclerView inside an XRefreshView. setDoctorNational must come before initData or any refresh
 * gesture, because every request reads that object's id. initData and pull-down refresh start from
 * page 1, load-more requests whatever page mPageNum holds, and each successful response advances
 * it; a page-1 response clears the adapter first.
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
import com.android.sensu.medical.response.DoctorNationalRep;
import com.android.sensu.medical.response.ProductRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductView extends LinearLayout {
    public ProductView(Context context) {
        super(context);
    }

    public ProductView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ProductAdapter mProductAdapter;
    private XRefreshView mXRefreshView;
    /**
     * Next page to request; the value 1 also makes onNext clear the adapter before adding the
     * response.
     */
    private int mPageNum = 1;
    /**
     * Supplies the country id for every request; it is read without a null check.
     */
    private DoctorNationalRep.DoctorNationalData mDoctorNationalData;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mXRefreshView is assigned in initRefreshView, so it has to run before the listener is
        // attached below.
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
                // Resetting the page makes the response replace the list rather than add to it.
                mPageNum = 1;
                getProduct();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // mPageNum already points at the next page, because the last successful onNext
                // advanced it.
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

        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    /**
     * Only stores the object; nothing is loaded until initData or a refresh gesture runs.
     */
    public void setDoctorNational(DoctorNationalRep.DoctorNationalData doctorNationalData) {
        mDoctorNationalData = doctorNationalData;
    }

    public void initData() {
        mPageNum = 1;
        getProduct();
    }

    /**
     * Sends category fixed at 1 and the stored country id, 10 items per page.
     */
    private void getProduct() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", mPageNum);
        map.put("count", 10);
        map.put("category", 1);
        map.put("country", mDoctorNationalData.id);

        // The request runs on the io scheduler, and its callbacks are delivered on the main thread
        // because they touch views.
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
                        // Both indicators are stopped, since either a refresh or a load-more may
                        // have started the request. Rows already loaded stay in the list.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                        PromptUtils.showToast("加载失败，请重试");
                    }

                    @Override
                    public void onNext(ProductRep rep) {
                        // A non-"0" errCode shows the server's message and returns before
                        // mPageNum++, so the next load-more retries the same page.
                        if (!rep.errCode.equals("0")) {
                            PromptUtils.showToast(rep.errMsg);
                            return;
                        }
                        if (mPageNum == 1) {
                            mProductAdapter.clear();
                        }
                        mProductAdapter.setProductRep(rep);
                        // Moving to the next page only after success means a failed page is
                        // requested again.
                        mPageNum++;
                    }
                });
    }
}
