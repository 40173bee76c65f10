/*
 * Shows the user's collected doctors in a pull-to-refresh list, fetching pages of 10 from
 * v2_doctorCollectionList with the header access token. onFinishInflate must run before initData,
 * since it creates the XRefreshView and the DoctorAdapter that the request callbacks use. A
 * pull-down resets mPageNum to 1 and a load-more reuses it. onNext advances mPageNum only after a
 * successful page that still matches the current page number. The request is sent from the
 * ParamsManger.checkToken callback, so it goes out only when that callback fires.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.DoctorAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectionDoctorLayout extends LinearLayout {

    /**
     * Public, but assigned only in initRefreshView during onFinishInflate, so it is null until
     * inflation finishes.
     */
    public XRefreshView mXRefreshView;
    private DoctorAdapter mDoctorAdapter;
    /**
     * Next page to request; it starts at 1, so the first initData call loads page 1.
     */
    private int mPageNum = 1;

    public CollectionDoctorLayout(Context context) {
        super(context);
    }

    public CollectionDoctorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionDoctorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initRefreshView();

        RecyclerView collectionDoctorRecycler = (RecyclerView) findViewById(R.id.collection_doctor_recycler);
        collectionDoctorRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mDoctorAdapter = new DoctorAdapter(getContext());
        collectionDoctorRecycler.setAdapter(mDoctorAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                mPageNum = 1;
                getCollectionDoctor();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getCollectionDoctor();
            }

        });
    }

    /**
     * Loads whatever page mPageNum points to and does not reset it, so a second call after a
     * successful first one loads page 2.
     */
    public void initData() {
        getCollectionDoctor();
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

    private void getCollectionDoctor() {
        final Map<String, Object> map = new HashMap<>();
        map.put("count", 10);
        // The page is captured here so onNext can tell whether the response still belongs to the
        // current paging state.
        final int page = mPageNum;
        map.put("page", page);
        // The map and the page are fixed now, before the token callback runs, so a later change to
        // mPageNum does not alter this request.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().v2_doctorCollectionList(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DoctorRep>() {
                            @Override
                            public void onCompleted() {
                                // Both indicators stop because this subscriber serves refresh and
                                // load-more alike.
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }

                            @Override
                            public void onError(Throwable e) {
                                mXRefreshView.stopLoadMore();
                                mXRefreshView.stopRefresh();
                            }

                            @Override
                            public void onNext(DoctorRep doctorRep) {
                                // Drops stale responses. Example: page 3 is in flight when a
                                // pull-down resets mPageNum to 1; when page 3 returns, 3 != 1, so
                                // it neither clears nor adds rows nor bumps the counter.
                                if (!doctorRep.errCode.equals("0") || page != mPageNum) {
                                    return;
                                }
                                // Uses the captured page, which equals mPageNum at this point, and
                                // clears the adapter so page 1 starts from an empty list.
                                if (page == 1) {
                                    mDoctorAdapter.clear();
                                }
                                mDoctorAdapter.setDoctorRep(doctorRep);
                                mPageNum++;
                            }
                        });
            }
        });
    }

}
