/*
 * Shows a paged, pull-to-refresh list of hospitals matching the keyword passed in the key_words
 * extra. The page counter mPageNum is shared by the refresh listener and getHospital. A pull-down
 * resets it to 1, load-more leaves it as it is, and each successful response advances it. The
 * first request is sent as soon as the views are wired.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.HospitalAdapter;
import com.android.sensu.medical.response.HospitalRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.andview.refreshview.XRefreshView;

import java.util.HashMap;

public class SearchHospitalActivity extends BaseActivity {

    private HospitalAdapter mHospitalAdapter;
    private String mKeyWord ;
    /**
     * Next page to request. Only a successful response moves it forward, so a failed load-more
     * retries the same page.
     */
    private int mPageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hospital);
        mKeyWord = getIntent().getStringExtra("key_words");
        initViews();
    }


    private void initViews(){
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHospitalAdapter = new HospitalAdapter(this);
        mRecyclerView.setAdapter(mHospitalAdapter);
        // mXRefreshView is not declared in this class, so it is inherited from BaseActivity.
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
        getHospital();
    }

    private void getHospital(){
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", mPageNum);
        // Ten hospitals per page. After page 1 succeeds, mPageNum is 2, so the next load-more
        // requests page 2.
        params.put("count", 10);
        params.put("district_id", 0);
        params.put("keyword", mKeyWord);
        ApiManager.getApiService().hospital(params).compose(new RxTransformer<HospitalRep>()).subscribe(new ApiSubscriber<HospitalRep>() {
            @Override
            public void onSuccess(HospitalRep hospitalRep) {
                mXRefreshView.stopRefresh();
                mXRefreshView.stopLoadMore();
                // The old list is cleared only when the response for page 1 arrives, so a failed
                // refresh leaves the previous results visible. For later pages the adapter is not
                // cleared before setHospitalReq.
                if (mPageNum == 1) {
                    mHospitalAdapter.clear();
                }
                mHospitalAdapter.setHospitalReq(hospitalRep);
                mPageNum++;
            }

            @Override
            public void onFailed(Throwable t) {
                // Both refresh and load-more indicators stop whichever request failed, and
                // mPageNum stays unchanged.
                mXRefreshView.stopRefresh();
                mXRefreshView.stopLoadMore();
            }
        });
    }
}
