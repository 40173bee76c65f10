/*
 * Lists the hospitals of one district, page by page, in a pull-to-refresh list. The district comes
 * from setDoctorNational, which must be called before initData or any gesture, because every
 * request reads its id. initData and pull-down refresh both rewind mPageNum to 1, while load-more
 * keeps it. Each successful response clears the adapter when on page 1, appends, and advances the
 * page.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.HospitalAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.response.DoctorNationalRep;
import com.android.sensu.medical.response.HospitalRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;

public class HospitalView extends LinearLayout {

    private XRefreshView mXRefreshView;
    private HospitalAdapter mHospitalAdapter;

    /**
     * District whose id is sent as district_id. It is null until setDoctorNational runs, and
     * getHospital dereferences it unconditionally.
     */
    private DoctorNationalRep.DoctorNationalData mDoctorNationalData;
    private int mPageNum = 1;


    public HospitalView(Context context) {
        super(context);
    }

    public HospitalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HospitalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();


        // Runs before the listener is attached below, because it assigns mXRefreshView.
        initRefreshView();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        mHospitalAdapter = new HospitalAdapter(getContext());
        recyclerView.setAdapter(mHospitalAdapter);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                mPageNum = 1;
                getHospital();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                getHospital();
            }
        });

    }

    public void setDoctorNational(DoctorNationalRep.DoctorNationalData data) {
        this.mDoctorNationalData = data;
    }


    public void initData() {
        mPageNum = 1;
        getHospital();
    }

    private void initRefreshView() {
        mXRefreshView = (XRefreshView) findViewById(R.id.refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        // Pull-up loading is enabled so the footer can trigger onLoadMore. Auto load-more is off,
        // so a load waits for the gesture.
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

    private void getHospital() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", mPageNum);
        map.put("count", 10);
        map.put("district_id", mDoctorNationalData.id);
        // Threading and error routing come from RxTransformer and ApiSubscriber. Results arrive in
        // onSuccess and failures in onFailed.
        ApiManager.getApiService().hospital(map)
                .compose(new RxTransformer<HospitalRep>())
                .subscribe(new ApiSubscriber<HospitalRep>() {
                    @Override
                    public void onSuccess(HospitalRep data) {
                        // Both indicators are stopped on success and on failure alike, because
                        // either a refresh or a load-more may have started this request.
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                        // Example: after initData, page 1 replaces the list and mPageNum becomes
                        // 2, so a load-more fetches page 2 and appends. A failure leaves mPageNum
                        // unchanged, so the next gesture retries the same page.
                        if (mPageNum == 1) {
                            mHospitalAdapter.clear();
                        }
                        mHospitalAdapter.setHospitalReq(data);
                        mPageNum++;
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }
                });

    }

}
