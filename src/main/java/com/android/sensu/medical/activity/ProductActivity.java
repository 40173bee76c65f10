/*
 * Shows a paged list of checkup products, filtered by the "key_words" and "type" extras, with
 * pull-to-refresh and load-more on the inherited mXRefreshView. The first load and both gestures
 * call getProduct, which asks for page mPageNum, ten items at a time. A refresh sets mPageNum to
 * 1; a successful reply clears the adapter when it was page 1 and then advances the page. A failed
 * or rejected reply keeps the page, so the next load-more asks for the same page again.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ProductAdapter;
import com.android.sensu.medical.response.ProductRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductActivity extends BaseActivity {
    /**
     * Next page to request, starting at 1. Example: after pages 1 and 2 load it is 3; a pull-down
     * resets it to 1, the reply replaces the list, and it becomes 2.
     */
    private int mPageNum = 1;
    private String mFrom;

    private ProductAdapter mProductAdapter;
    private String mType = "";
    private String mCategoryId = "";
    private String mKeyWord = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);
        if (mTitleView != null) {
            mTitleView.setTitle("体检");
        }

        mKeyWord = getIntent().getStringExtra("key_words");
        // Either extra may be missing; getProduct sends an empty string in place of null.
        mType = getIntent().getStringExtra("type");

        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mProductAdapter = new ProductAdapter(this));

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                ProductActivity.this.mPageNum = 1;
                getProduct();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getProduct();
            }
        });
        if (mFrom != null && mFrom.equals("search")) {
            getProduct();
        } else {
            getProduct();
        }
    }

    private void getProduct() {
        Map params = new HashMap();
        params.put("hospital_id", "");
        params.put("category_child_id", mCategoryId);
        params.put("page", mPageNum);
        params.put("name", mKeyWord == null ? "" : mKeyWord);
        params.put("count", 10);
        params.put("category", mType == null ? "" : mType);

        ApiManager.getApiService().product(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductRep>() {
                    @Override
                    public void onCompleted() {
                        ProductActivity.this.mXRefreshView.stopLoadMore();
                        // Both indicators are stopped because either gesture may have started this
                        // request.
                        ProductActivity.this.mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProductActivity.this.mXRefreshView.stopLoadMore();
                        ProductActivity.this.mXRefreshView.stopRefresh();
                        PromptUtils.showToast("加载失败，请重试");
                    }

                    @Override
                    public void onNext(ProductRep productRep) {
                        if (!productRep.errCode.equals("0")) {
                            PromptUtils.showToast(productRep.errMsg);
                            return;
                        }
                        // Clearing only on page 1 makes a refresh replace the list, while later
                        // pages go to setProductRep without clearing first.
                        if (mPageNum == 1) {
                            mProductAdapter.clear();
                        }
                        mProductAdapter.setProductRep(productRep);

                        // Advances only after a reply with errCode "0", so rejected pages are
                        // requested again.
                        mPageNum++;
                    }
                });
    }
}
