/*
 * Shows the invoice details for one order. A loading overlay appears on inflate, and initData
 * stores the order id and fetches the bill through ParamsManger.checkToken. The response chooses
 * one of three displays: a server error message, the filled-in invoice fields, or a
 * not-yet-applied message with an apply button that opens ApplyBillActivity. While attached to a
 * window, the view is registered with WatchedImp, so a FRESH_ORDER_BILL notification shows the
 * loading overlay again and refetches.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.ApplyBillActivity;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.OrderBillRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderBillView extends LinearLayout implements View.OnClickListener, Watcher {

    /**
     * Set by initData and used both for the fetch and for the apply screen; null before initData.
     */
    private String mOrderId;
    /**
     * Shown on inflate and before each reload, and hidden once a reply or an error arrives.
     */
    private EmptyLayout mEmptyLayout;

    public OrderBillView(Context context) {
        super(context);
    }

    public OrderBillView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderBillView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // Shown right away, because nothing is fetched until initData is called.
        mEmptyLayout.showLoading();

        findViewById(R.id.apply_bill).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached so notify() can reload the bill.
        WatchedImp.getInstance().addWatcher(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching, so notifications stop once the view leaves its window.
        WatchedImp.getInstance().removeWatcher(this);
        super.onDetachedFromWindow();
    }

    /**
     * Call after inflation, because the fetch callbacks use mEmptyLayout and views found in the
     * layout.
     */
    public void initData(String orderId) {
        mOrderId = orderId;
        getBill();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_bill:
                // Passes the current order id. The cast requires the view's context to be an
                // Activity.
                getContext().startActivity(
                        new Intent(getContext(), ApplyBillActivity.class)
                                .putExtra("order_id", mOrderId)
                );
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right , R.anim.anim_no);
                break;
        }
    }

    private void getBill() {
        // Declared final so the token callback can read it.
        final Map map = new HashMap<>();
        map.put("order_id", mOrderId);

        // The bill request is sent only when checkToken calls onCheckTokenApi.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().getBill(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<OrderBillRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On a network error only the overlay is hidden; the other views
                                // keep whatever the layout or an earlier load left.
                                mEmptyLayout.hide();
                            }

                            @Override
                            public void onNext(OrderBillRep orderBillRep) {
                                // On a server error the message goes into the empty view, and both
                                // the content and the apply button are hidden.
                                if (!orderBillRep.errCode.equals("0")) {
                                    ((TextView) findViewById(R.id.empty_view)).setText(orderBillRep.errMsg);
                                    findViewById(R.id.empty_view).setVisibility(VISIBLE);
                                    findViewById(R.id.content_view).setVisibility(GONE);
                                    findViewById(R.id.apply_bill).setVisibility(GONE);
                                    mEmptyLayout.hide();
                                    return;
                                }

                                // A have_data of "1" shows the invoice fields and hides the apply
                                // button. Any other value shows the not-yet-applied message
                                // together with the apply button.
                                if (orderBillRep.data.have_data.equals("1")) {
                                    findViewById(R.id.empty_view).setVisibility(GONE);
                                    findViewById(R.id.content_view).setVisibility(VISIBLE);
                                    findViewById(R.id.apply_bill).setVisibility(GONE);
                                    setBillInfo(orderBillRep);
                                } else {
                                    ((TextView) findViewById(R.id.empty_view)).setText("暂未申请发票");
                                    findViewById(R.id.empty_view).setVisibility(VISIBLE);
                                    findViewById(R.id.content_view).setVisibility(GONE);
                                    findViewById(R.id.apply_bill).setVisibility(VISIBLE);
                                }
                                // Hidden after either branch.
                                mEmptyLayout.hide();
                            }
                        });
            }
        });

    }

    /**
     * Copies the invoice title, number, receiver name, phone and address into their edit fields.
     */
    private void setBillInfo(OrderBillRep orderBillRep) {
        ((EditText) findViewById(R.id.name_edit)).setText(orderBillRep.data.title);
        ((EditText) findViewById(R.id.num_edit)).setText(orderBillRep.data.number);
        ((EditText) findViewById(R.id.receiver_edit)).setText(orderBillRep.data.name);
        ((EditText) findViewById(R.id.receiver_phone_edit)).setText(orderBillRep.data.phone);
        ((EditText) findViewById(R.id.detail_address)).setText(orderBillRep.data.address);
    }

    @Override
    public void notify(IssueKey key, Object data) {
        // Other keys are ignored. A refresh shows loading first and then refetches for the current
        // mOrderId.
        if (key == IssueKey.FRESH_ORDER_BILL) {
            mEmptyLayout.showLoading();
            getBill();
        }
    }
}
