/*
 * Shows a paged list of articles filtered by a keyword from the launching Intent, fetching ten per
 * request and handing each page to an InformationAdapter. Pull-down refresh resets the page
 * counter to 1 and reloads, while load-more reuses the current counter. The counter advances only
 * after a successful response, so a failed request asks for the same page next time. The refresh
 * view is found by BaseActivity during setContentView, so the layout must be set before the
 * listener is attached.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.InformationAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ArticleRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

public class ArticleActivity extends BaseActivity {

    private InformationAdapter mInformationAdapter;
    /**
     * Next page to request, starting at 1; reset on pull-down refresh and incremented only in
     * onSuccess.
     */
    private int mPageNum = 1;
    /**
     * getStringExtra returns null when the extra is absent, which getArticle turns into an empty
     * title.
     */
    private String mKeyword = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: BaseActivity's setContentView fills mTitleView and mXRefreshView from
        // this layout.
        setContentView(R.layout.activity_article);

        if (mTitleView != null){
            mTitleView.setTitle("相关资讯");
        }

        mKeyword = getIntent().getStringExtra("key_words");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.article_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mInformationAdapter = new InformationAdapter(this,"0");
        recyclerView.setAdapter(mInformationAdapter);

        // Used without a null check, so activity_article must contain the refresh_view id or this
        // throws.
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Resetting to 1 makes onSuccess clear the old rows before showing the first page
                // again.
                mPageNum = 1;
                getArticle();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // No reset here: mPageNum already points one past the last page loaded.
                getArticle();
            }
        });

        getArticle();
    }

    /**
     * Builds the query for page mPageNum and sends it only after ParamsManger.checkToken calls
     * back, so the request never runs before that check finishes.
     */
    private void getArticle(){
        final Map<String,Object> map = new HashMap<>();
        map.put("count",10);
        map.put("page",mPageNum);
        map.put("platform",2);
        map.put("title",mKeyword == null ? "" : mKeyword);

        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // Logged-in users send their header token and guests send an empty string, so
                // guests can load articles too.
                ApiManager.getApiService().article(UserManager.isUserLogin() ? UserManager.getHeadAccessToken() : "",map)
                        .compose(new RxTransformer<ArticleRep>())
                        .subscribe(new ApiSubscriber<ArticleRep>() {
                            @Override
                            public void onSuccess(ArticleRep response) {
                                // Both indicators are stopped whichever gesture started the load.
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                                // Page 1 is a fresh load or refresh, so existing rows are dropped
                                // first; later pages reach the adapter without clearing.
                                if (mPageNum == 1){
                                    mInformationAdapter.clear();
                                }
                                mInformationAdapter.setArticleRep(response);
                                // Example: after the initial load and one load-more, mPageNum is
                                // 3.
                                mPageNum ++;
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                // On failure only the indicators stop; mPageNum is unchanged, so
                                // the next load-more retries the same page.
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }
                        });
            }
        });
    }


}
