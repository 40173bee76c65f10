/*
 * Loads the signed-in user's report and shows it in a single list. onCreate sets the layout and
 * title. initViews shows the loading state and attaches a ReportAdapter, then getReport requests
 * the report with the access token header. The loading state is hidden on success and on failure,
 * but the adapter receives data only on success, so a failed load leaves the list empty.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ReportAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ReportRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.EmptyLayout;

public class ReportActivity extends BaseActivity {

    /**
     * Created in initViews before getReport runs, so the success callback always has an adapter to
     * fill.
     */
    private ReportAdapter mReportAdapter;

    private EmptyLayout mEmptyLayout;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        if (mTitleView != null) {
            mTitleView.setTitle("报告");
        }
        initViews();
    }

    private void initViews() {
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mEmptyLayout.showLoading();
        RecyclerView reportRecycler = (RecyclerView) findViewById(R.id.recycler);
        reportRecycler.setLayoutManager(new LinearLayoutManager(this));
        reportRecycler.setAdapter(mReportAdapter = new ReportAdapter(this));

        getReport();
    }

    /**
     * The request runs inside the ParamsManger.checkToken callback, and the header token is read
     * at that point rather than earlier.
     */
    private void getReport() {
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override public void onCheckTokenApi() {
                ApiManager.getApiService().report(UserManager.getHeadAccessToken())
                        .compose(new RxTransformer<>())
                        .subscribe(new ApiSubscriber<ReportRep>() {
                            @Override public void onSuccess(final ReportRep reportRep) {
                                mEmptyLayout.hide();
                                mReportAdapter.setReportRep(reportRep);
                            }

                            @Override public void onFailed(final Throwable e) {
                                mEmptyLayout.hide();
                            }
                        });
            }
        });
    }

    /**
     * Plays out_right for this screen as it closes and no enter animation for the screen beneath,
     * matching the other screens.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }
}
