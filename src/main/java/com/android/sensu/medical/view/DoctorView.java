/*
 * Shows a paged list of doctors for one department and country, backed by an XRefreshView for
 * pull-to-refresh and pull-up load-more. initData or a pull-down refresh restarts at page 1, while
 * load-more asks for the current mPage. Each successful reply is handed to the adapter and
 * advances mPage. setDoctorNational must be called before initData, since every request reads the
 * country id from the data it stores. Results arrive on the main thread, where the adapter and
 * refresh indicators are updated.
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
import com.android.sensu.medical.response.DoctorNationalRep;
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DoctorView extends LinearLayout {

    private DoctorAdapter mDoctorAdapter;
    private DoctorNationalRep.DoctorNationalData mDoctorNationalData;
    /**
     * Next page to request, starting at 1; it advances only after a reply with errCode "0", so a
     * page that fails is requested again on the next load-more.
     */
    private int mPage = 1;
    private String mDepartmentId;
    private XRefreshView mXRefreshView;
    public DoctorView(Context context) {
        super(context);
    }

    public DoctorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DoctorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRefreshView();
        RecyclerView rcvDoctorList = (RecyclerView) findViewById(R.id.recycler);
        rcvDoctorList.setLayoutManager(new LinearLayoutManager(getContext()));
        mDoctorAdapter = new DoctorAdapter(getContext());
        rcvDoctorList.setAdapter(mDoctorAdapter);
        mDoctorAdapter.setForward("1");
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){

            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Pull-down reloads from the first page, so onNext clears the adapter before
                // adding the new results.
                mPage = 1;
                getDoctor(mDepartmentId);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Load-more keeps mPage as the last successful reply left it, for example page 2
                // after the first load.
                getDoctor(mDepartmentId);
            }
        });
    }

    private void initRefreshView() {
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(false);
        CustomHeader header = new CustomHeader(getContext(), 1000);
        mXRefreshView.setCustomHeaderView(header);
        CustomFooterView footer = new CustomFooterView(getContext());
        mXRefreshView.setCustomFooterView(footer);
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }
    public void setDoctorNational(DoctorNationalRep.DoctorNationalData doctorNationalData) {
        this.mDoctorNationalData = doctorNationalData;
    }
    public void initData(String departmentId) {
        mDepartmentId = departmentId;
        mPage = 1;
        getDoctor(departmentId);
    }
    /**
     * Builds the query for page mPage with ten doctors per page, using the given department id and
     * the country id of the stored national data.
     */
    private void getDoctor(String id) {
        Map<String, Object> m = new HashMap<>();
        m.put("page", mPage);
        m.put("count", 10);
        m.put("country", mDoctorNationalData.id);
        m.put("department_id", id);
        ApiManager.getApiService().v2_doctor(m)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DoctorRep>() {
                    @Override
                    public void onCompleted() {
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    // Both indicators are stopped whichever gesture started the request, so
                    // neither keeps spinning after success or error.
                    @Override
                    public void onError(Throwable e) {
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onNext(DoctorRep doctorRep) {
                        // A reply whose errCode is not "0" leaves both the list and mPage
                        // unchanged.
                        if(!doctorRep.errCode.equals("0")) {
                            return;
                        }
                        // Page 1 replaces the list and later pages are added through setDoctorRep.
                        // After initData, page 1 clears and then fills the list, mPage becomes 2,
                        // and the next load-more requests page 2.
                        if(mPage == 1) {
                            mDoctorAdapter.clear();
                        }
                        mDoctorAdapter.setDoctorRep(doctorRep);
                        mPage++;
                    }
                });
    }
}
