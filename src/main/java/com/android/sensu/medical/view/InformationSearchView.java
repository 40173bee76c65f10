/*
 * Shows articles whose title matches a search keyword, with pull-down refresh and pull-up paging.
 * iniData stores the keyword and loads page 1. The refresh and load-more callbacks reuse that
 * keyword and mPageNum, which each successful page advances and refresh rewinds. While attached to
 * a window the view is registered as a Watcher, so collect and like changes made elsewhere are
 * copied into the matching loaded article and the list is redrawn. Requests go out only after
 * ParamsManger.checkToken calls back.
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
import com.android.sensu.medical.adapter.InformationAdapter;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ArticleRep;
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

public class InformationSearchView extends LinearLayout implements Watcher {


    /**
     * Next page to fetch. When it is 1, the next success or failure clears the adapter first.
     */
    private int mPageNum = 1;
    private InformationAdapter mInformationAdapter;
    /**
     * Null until iniData runs. Gestures made with no keyword only stop the indicators.
     */
    private String mKeyword;
    private XRefreshView mXRefreshView;


    public InformationSearchView(Context context) {
        super(context);
    }

    public InformationSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InformationSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRefreshView();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        mInformationAdapter = new InformationAdapter(getContext(), "0");
        recyclerView.setAdapter(mInformationAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Without a keyword there is nothing to search, so the gesture is ended at once
                // instead of sending a request.
                if(!TextUtils.isEmpty(mKeyword)){
                    mPageNum = 1;
                    getArticle();
                }else{
                    mXRefreshView.stopLoadMore();
                    mXRefreshView.stopRefresh();
                }

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                if(!TextUtils.isEmpty(mKeyword)){
                    getArticle();
                }else{
                    mXRefreshView.stopLoadMore();
                    mXRefreshView.stopRefresh();
                }

            }
        });


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached so notify can receive FRESH_ARTICLE_* events.
        WatchedImp.getInstance().addWatcher(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before detach keeps the singleton from holding and notifying a view that
        // is off screen.
        WatchedImp.getInstance().removeWatcher(this);
        super.onDetachedFromWindow();
    }

    public void iniData(String keyword) {
        // Stores the keyword used by later refresh and load-more gestures, then fetches its first
        // page.
        this.mKeyword = keyword;
        // Rewinding to page 1 makes the response clear the previous keyword's results rather than
        // append to them.
        mPageNum = 1;
        getArticle();
    }

    private void initRefreshView() {


        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(false);
        CustomHeader customHeader = new CustomHeader(getContext(), 1000);
        mXRefreshView.setCustomHeaderView(customHeader);

        CustomFooterView customFooterView = new CustomFooterView(getContext());
        mXRefreshView.setCustomFooterView(customFooterView);

        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    private void getArticle() {
        // The map is final so the token callback below can still read it when it runs.
        final Map map = new HashMap();
        map.put("count", 10);
        map.put("page", mPageNum);
        map.put("platform", 2);
        map.put("title", mKeyword);
        // The article request is issued only inside this callback.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager
                        .getApiService()
                        .article(UserManager.isUserLogin() ? UserManager.getHeadAccessToken() : "", map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ArticleRep>() {
                            @Override
                            public void onCompleted() {
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();

                            }

                            @Override
                            public void onError(Throwable e) {
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                                // A failed first page empties the list, so results from an earlier
                                // keyword are not left beside the error toast. A failed later page
                                // keeps what is already loaded.
                                if (mPageNum == 1) {
                                    mInformationAdapter.clear();
                                    mInformationAdapter.notifyDataSetChanged();
                                }
                                PromptUtils.showToast("加载失败，请重试");
                            }

                            @Override
                            public void onNext(ArticleRep articleRep) {
                                // Non-zero error codes are dropped silently and mPageNum stays
                                // put, so the next gesture requests the same page.
                                if (!articleRep.errCode.equals("0")) {
                                    return;
                                }
                                // Example: iniData("cold") fetches page 1, which clears the old
                                // items, appends the returned ones and leaves mPageNum at 2 for
                                // the next load-more.
                                if (mPageNum == 1) {
                                    mInformationAdapter.clear();
                                }
                                mInformationAdapter.setArticleRep(articleRep);
                                mPageNum++;

                            }
                        });
            }
        });

    }


    @Override
    public void notify(IssueKey key, Object param) {
        // param must be a Map holding an id plus the changed fields; any other type throws
        // ClassCastException at the cast.
        if (key == IssueKey.FRESH_ARTICLE_COLLECT) {
            // Nothing is loaded before the first successful page, so there is nothing to update.
            if (mInformationAdapter.getArticleRep() == null) {
                return;
            }
            Map map = (Map) param;
            String id = (String) map.get("id");
            for (ArticleRep.ArticleItem articleItem : mInformationAdapter.getArticleRep().data.items) {
                // Only the first article with a matching id is changed, and then the whole list is
                // redrawn.
                if (articleItem.id.equals(id)) {
                    articleItem.is_like = (String) map.get("is_like");
                    mInformationAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } else if (key == IssueKey.FRESH_ARTICLE_PRISE) {
            if (mInformationAdapter.getArticleRep() == null) {
                return;
            }
            Map map = (Map) param;
            String id = (String) map.get("id");
            for (ArticleRep.ArticleItem articleItem : mInformationAdapter.getArticleRep().data.items) {
                if (articleItem.id.equals(id)) {
                    // A like change updates both is_count and like_count, copied from the map as
                    // given.
                    articleItem.is_count = (String) map.get("is_count");
                    articleItem.like_count = (String) map.get("like_count");
                    mInformationAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
