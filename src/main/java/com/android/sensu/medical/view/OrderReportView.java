/*
 * Lists an order's reports and controls a button for requesting a paper report. After
 * onFinishInflate sets up the list and the click listener, initData stores the order id and
 * getReport fetches the reports through a token check, an io-thread request and a main-thread
 * callback. A successful reply fills the adapter and hides the button when have_paper is "1". Both
 * completion and failure then choose the empty or content view by the adapter's item count.
 * Tapping the button opens a BillDialog for the order, and a PAPER_REPORT_BTN_GONE notice received
 * while attached hides the button without reloading.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderReportAdapter;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.OrderReportRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.view.pop.BillDialog;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderReportView extends LinearLayout implements View.OnClickListener, Watcher {
    private OrderReportAdapter mOrderReportAdapter;
    /**
     * Set by initData, sent as order_id and handed to BillDialog, so it is null before initData
     * runs.
     */
    private String mOrderId;

    public OrderReportView(Context context) {
        super(context);
    }

    public OrderReportView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderReportView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.report_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mOrderReportAdapter = new OrderReportAdapter(getContext()));
        // The button's visibility is later driven by the server reply and by watcher notices.
        findViewById(R.id.get_paper_report).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering while attached lets a PAPER_REPORT_BTN_GONE notice hide the button whenever it
        // arrives.
        WatchedImp.getInstance().addWatcher(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super keeps the shared watcher list from holding on to a detached
        // view.
        WatchedImp.getInstance().removeWatcher(this);
        super.onDetachedFromWindow();
    }

    public void initData(String orderId) {
        this.mOrderId = orderId;
        getReport();
    }

    private void getReport() {
        final Map<String, Object> params = new HashMap<>();
        params.put("order_id", mOrderId);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().orderReport(UserManager.getHeadAccessToken(), params).subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OrderReportRep>() {
                    @Override
                    public void onCompleted() {
                        // This runs after onNext, so the items from a successful reply are counted
                        // here.
                        if (mOrderReportAdapter.getItemCount() == 0) {
                            findViewById(R.id.empty_view).setVisibility(VISIBLE);
                            findViewById(R.id.content_view).setVisibility(GONE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(GONE);
                            findViewById(R.id.content_view).setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure uses the same rule as completion: a view with earlier items
                        // keeps showing them, and an empty one shows the empty view.
                        if (mOrderReportAdapter.getItemCount() == 0) {
                            findViewById(R.id.empty_view).setVisibility(VISIBLE);
                            findViewById(R.id.content_view).setVisibility(GONE);
                        } else {
                            findViewById(R.id.empty_view).setVisibility(GONE);
                            findViewById(R.id.content_view).setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(OrderReportRep orderReportRep) {
                        if (!orderReportRep.errCode.equals("0")) {
                            return;
                        }
                        mOrderReportAdapter.setOrderReportRep(orderReportRep);
                        // Only the exact string "1" hides the button; any other value, such as
                        // "0", shows it. have_paper must be non-null here.
                        if (orderReportRep.data.have_paper.equals("1")) {
                            findViewById(R.id.get_paper_report).setVisibility(GONE);
                        } else {
                            findViewById(R.id.get_paper_report).setVisibility(VISIBLE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_paper_report) {
            // A new dialog is built for each tap and receives the current order id before it is
            // shown.
            BillDialog billDialog = new BillDialog(getContext());
            billDialog.setOrderId(mOrderId);
            billDialog.show();
        }
    }

    @Override
    public void notify(IssueKey key, Object o) {
        // This only hides the button; nothing here shows it again until getReport receives a new
        // reply.
        if (key == IssueKey.PAPER_REPORT_BTN_GONE) {
            findViewById(R.id.get_paper_report).setVisibility(GONE);
        }
    }
}
