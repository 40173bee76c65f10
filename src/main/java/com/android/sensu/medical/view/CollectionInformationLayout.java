/*
 * Shows the user's collected articles in a pull-to-refresh list, requesting pages of 10 from
 * collectArticle with the header access token and a platform value of 2. onFinishInflate creates
 * the refresh view and an InformationAdapter, and its listener sends pull-down and load-more into
 * getCollectArticle. initData triggers the first fetch and needs inflation to be done. mPageNum is
 * reset to 1 on pull-down and bumped in onNext after each accepted page. The request goes out from
 * inside the ParamsManger.checkToken callback.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.InformationAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ArticleRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectionInformationLayout extends LinearLayout {

    /**
     * Public; assigned in initRefreshView during onFinishInflate and null before that.
     */
    public XRefreshView mXRefreshView;
    private InformationAdapter mInformationAdapter;

    /**
     * Next page to request, beginning at 1; only a zero error code in onNext moves it forward.
     */
    private int mPageNum = 1;

    public CollectionInformationLayout(Context context) {
        super(context);
    }

    public CollectionInformationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionInformationLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must precede the listener registration below, because it assigns mXRefreshView.
        initRefreshView();

        RecyclerView collectionInformationRecycler = (RecyclerView) findViewById(R.id.collection_information_recycler);
        collectionInformationRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mInformationAdapter = new InformationAdapter(getContext(), "1");
        collectionInformationRecycler.setAdapter(mInformationAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Reset so the next request asks for page 1 and the response clears the earlier
                // rows first.
                mPageNum = 1;
                getCollectArticle();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Keeps the current mPageNum, so a page that failed earlier is requested again.
                getCollectArticle();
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
     * Fetches the page mPageNum currently holds, without resetting it.
     */
    public void initData() {
        getCollectArticle();
    }

    /**
     * 参数	说明
     * access-token	用户token
     * page	要获取的第几页
     * count	要获取的个数
     * platform	平台类型
     */
    private void getCollectArticle() {
        final Map<String, Object> map = new HashMap<>();
        // The page and the other values are fixed into the map when this method runs, and the
        // callback reuses that same map.
        map.put("page", mPageNum);
        map.put("count", 10);
        map.put("platform", 2);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().collectArticle(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ArticleRep>() {
                            @Override
                            public void onCompleted() {
                                // Stopping both indicators covers whichever gesture started this
                                // request.
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }

                            @Override
                            public void onError(Throwable e) {
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }

                            @Override
                            public void onNext(ArticleRep articleRep) {
                                // A non-zero error code leaves the list and mPageNum untouched,
                                // and no message is shown.
                                if (!articleRep.errCode.equals("0")) {
                                    return;
                                }
                                // mPageNum is read when the response arrives; on page 1 the
                                // adapter is emptied before the new articles are set.
                                if (mPageNum == 1) {
                                    mInformationAdapter.clear();
                                }
                                mInformationAdapter.setArticleRep(articleRep);
                                // Example: after page 2 is accepted this becomes 3, so the next
                                // load-more sends page 3.
                                mPageNum++;
                            }
                        });
            }
        });
    }

}
