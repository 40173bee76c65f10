/*
 * Shows a pull-to-refresh list of doctors, fetched page by page from the v2_doctor API.
 * onFinishInflate wires up the XRefreshView and a RecyclerView backed by a DoctorAdapter, and the
 * refresh listener sends both gestures into getDoctor. A pull-down resets mPage to 1 before
 * fetching, while a load-more reuses mPage. onNext advances mPage only after a successful page has
 * been handed to the adapter. Both the completion and the error callbacks stop the refresh and
 * load-more indicators.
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
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AskDoctorStep2View extends LinearLayout {

    private XRefreshView mXRefreshView;
    private DoctorAdapter mDoctorAdapter;

    /**
     * Next page to request, starting at 1; onNext advances it only on success, and a pull-down
     * refresh resets it to 1. Example: the first load asks for page 1 and leaves 2, a load-more
     * asks for 2 and leaves 3, and a pull-down goes back to 1.
     */
    private int mPage = 1;


    public AskDoctorStep2View(Context context) {
        super(context);
    }

    public AskDoctorStep2View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AskDoctorStep2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the listener is set below, because this call is what assigns
        // mXRefreshView.
        initRefreshView();

        RecyclerView doctorRecycler = (RecyclerView) findViewById(R.id.doctor_recycler);
        doctorRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mDoctorAdapter = new DoctorAdapter(getContext());
        doctorRecycler.setAdapter(mDoctorAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);

                // Reset so the request asks for page 1 and onNext clears the old rows first.
                mPage = 1;
                getDoctor();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // No reset here: it requests whatever page mPage points to, so a page that failed
                // is asked for again.
                getDoctor();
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
     * 参数值	说明
     * page	要获取的第几页
     * count	要获取的个数
     */
    public void getDoctor() {
        // Page size is fixed at 10, and the page number is read from mPage when this method runs.
        Map<String, Object> params = new HashMap<>();
        params.put("page", mPage);
        params.put("count", 10);

        ApiManager.getApiService().v2_doctor(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DoctorRep>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are stopped because the subscriber does not know which
                        // gesture started the request.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure mPage stays unchanged, so the next load-more retries the same
                        // page.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onNext(DoctorRep doctorRep) {
                        // A non-zero error code is dropped silently: no rows change and mPage does
                        // not advance.
                        if (!doctorRep.errCode.equals("0")) {
                            return;
                        }

                        if (mPage == 1) {
                            mDoctorAdapter.clear();
                        }

                        mDoctorAdapter.setDoctorRep(doctorRep);
                        mPage++;
                    }
                });
    }

}
