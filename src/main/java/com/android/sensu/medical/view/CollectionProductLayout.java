/*
 * Shows the user's collected products in a pull-to-refresh list, fetching pages of 10 from
 * collectProduct with the header access token and handing each accepted page to a
 * ProductCollectAdapter. onFinishInflate builds the refresh view and the adapter and routes
 * pull-down and load-more into getCollectProduct. initData starts the first fetch once inflation
 * has finished. A pull-down resets mPageNum to 1, a load-more reuses it, and onNext advances it
 * only on success. A non-zero error code is reported to the user as a toast of its message.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ProductCollectAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ProductCollectRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectionProductLayout extends LinearLayout {

    /**
     * Public; assigned during onFinishInflate, so it is null before inflation ends.
     */
    public XRefreshView mXRefreshView;
    private ProductCollectAdapter mProductCollectAdapter;
    /**
     * Next page to request, starting at 1; a pull-down resets it, and only a successful onNext
     * moves it on.
     */
    private int mPageNum = 1;

    public CollectionProductLayout(Context context) {
        super(context);
    }

    public CollectionProductLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionProductLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs first because it assigns mXRefreshView, which the listener registration below
        // needs.
        initRefreshView();

        RecyclerView collectionProductRecycler = (RecyclerView) findViewById(R.id.collection_product_recycler);
        collectionProductRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mProductCollectAdapter = new ProductCollectAdapter(getContext());
        collectionProductRecycler.setAdapter(mProductCollectAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Back to page 1, so the response clears the adapter before its rows are set.
                mPageNum = 1;
                getCollectProduct();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // No reset: the current mPageNum is requested, so a page that failed is fetched
                // again.
                getCollectProduct();
            }

        });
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

    /**
     * Loads the page in mPageNum as it stands; calling it again after a success loads the
     * following page.
     */
    public void initData() {
        getCollectProduct();
    }

    private void getCollectProduct() {
        final Map<String, Object> map = new HashMap<>();
        // The page number is fixed into the map here, before the token callback runs.
        map.put("page", mPageNum);
        map.put("count", 10);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().collectProduct(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ProductCollectRep>() {
                            @Override
                            public void onCompleted() {
                                // Both indicators stop, since this subscriber handles refresh and
                                // load-more alike.
                                mXRefreshView.stopRefresh();
                                mXRefreshView.stopLoadMore();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure mPageNum stays as it is, so the next load-more
                                // retries that page.
                                mXRefreshView.stopRefresh();
                                mXRefreshView.stopLoadMore();
                            }

                            @Override
                            public void onNext(ProductCollectRep productCollectRep) {
                                if (!productCollectRep.errCode.equals("0")) {
                                    // The server's errMsg is shown as a toast, and the list and
                                    // the page counter stay as they were.
                                    PromptUtils.showToast(productCollectRep.errMsg);
                                    return;
                                }
                                // mPageNum is read at response time; on page 1 the old products
                                // are cleared before the new ones are set.
                                if (mPageNum == 1) {
                                    mProductCollectAdapter.clear();
                                }
                                mProductCollectAdapter.setProductCollectRep(productCollectRep);
                                // Example: accepting page 1 makes this 2, so the next load-more
                                // sends page 2.
                                mPageNum++;
                            }
                        });
            }
        });

    }

}
