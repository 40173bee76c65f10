/*
 * Shows one DNA order's details, fetched by the order id passed in the intent, and offers the
 * actions that fit its status. The detail is reloaded in every onResume and again after a
 * successful cancel. Each load fills the text fields, stores the response for the pay action, and
 * resets the action buttons by hiding all four and showing only those the status allows. Pay and
 * check-code open other screens, so coming back from them triggers onResume and shows the order's
 * new state.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.DnaOrderDetailRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DnaOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private String mOrderId;
    /**
     * Set only by a successful detail load. The pay action reads the id, order number and paid
     * amount from it, while the cancel and check-code actions use mOrderId from the intent.
     */
    private DnaOrderDetailRep mDnaOrderDetailRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dna_order_detail);
        if (mTitleView != null) {
            mTitleView.setTitle("订单详情");
        }
        mOrderId = getIntent().getStringExtra("order_id");
        // Listeners are set once here; which buttons can actually be tapped depends on the
        // visibility set after each detail load.
        findViewById(R.id.check_report).setOnClickListener(this);
        findViewById(R.id.go_pay).setOnClickListener(this);
        findViewById(R.id.check_code).setOnClickListener(this);
        findViewById(R.id.cancel_order).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show as well as on return from another screen, so the detail is
        // fetched on every visit without a call in onCreate.
        getDnaOrderDetail();
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_report:
                // The report action only shows a toast.
                PromptUtils.showToast("查看报告");
                break;
            case R.id.go_pay:
                // Passes the id from the loaded response rather than mOrderId, along with the
                // order number and the paid amount.
                startActivity(new Intent(this, OrderPayActivity.class)
                        .putExtra("order_id", mDnaOrderDetailRep.data.id)
                        .putExtra("order_num", mDnaOrderDetailRep.data.order_number)
                        .putExtra("amount_rel", mDnaOrderDetailRep.data.amount_rel)
                );
                break;
            case R.id.check_code:
                startActivity(new Intent(this, CheckCodeActivity.class)
                        .putExtra("order_id", mOrderId)
                );
                // Slides the new screen in from the right.
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.cancel_order:
                dnaOrderCancel(mOrderId);
                break;
        }
    }

    /**
     * Asks the server to cancel the order. On success it reloads the detail so the status and
     * buttons change. Any errCode other than "0" shows the server's message and skips the reload.
     * onError shows a failure message and the screen stays as it was.
     */
    private void dnaOrderCancel(String orderId) {
        String accessToken = UserManager.getHeadAccessToken();
        // Unlike the detail load, this call sets its own schedulers. The request runs on the io
        // scheduler and the callbacks run on the main thread, which lets the toasts and the reload
        // touch views.
        ApiManager.getApiService()
                .v2_dnaOrderCancel(accessToken, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRep>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("取消订单失败，请重试");
                    }

                    @Override
                    public void onNext(BaseRep rep) {
                        if (!rep.errCode.equals("0")) {
                            PromptUtils.showToast(rep.errMsg);
                            return;
                        }
                        getDnaOrderDetail();
                    }

                });

    }


    private void getDnaOrderDetail() {
        String accessToken = UserManager.getHeadAccessToken();
        // Goes through RxTransformer and ApiSubscriber, which report the result through onSuccess
        // and onFailed.
        ApiManager.getApiService()
                .v2_dnaOrderDetail(accessToken, mOrderId)
                .compose(new RxTransformer<DnaOrderDetailRep>())
                .subscribe(new ApiSubscriber<DnaOrderDetailRep>() {
                    @Override
                    public void onSuccess(DnaOrderDetailRep data) {
                        mDnaOrderDetailRep = data;
                        ((TextView) findViewById(R.id.user_name_mobile)).setText(data.data.user_address_name + "    " + data.data.user_address_phone);
                        ((TextView) findViewById(R.id.user_address)).setText(data.data.user_address_address);
                        ((TextView) findViewById(R.id.store_name_mobile)).setText(data.data.store_address_name + "    " + data.data.store_address_phone);
                        ((TextView) findViewById(R.id.store_address)).setText(data.data.store_address_address);
                        ImageUtils.loadImageView(DnaOrderDetailActivity.this, data.data.gene_photo, (ImageView) findViewById(R.id.image));
                        ((TextView) findViewById(R.id.pro_name)).setText(data.data.gene_name);
                        ((TextView) findViewById(R.id.price)).setText("¥" + data.data.gene_products_cost);
                        ((TextView) findViewById(R.id.num)).setText("×" + data.data.count);
                        ((TextView) findViewById(R.id.discount_name)).setText((TextUtils.isEmpty(data.data.discount_name))?"未使用":data.data.discount_name);
                        ((TextView) findViewById(R.id.discount_fee)).setText("-¥" + data.data.discount_fee);
                        ((TextView) findViewById(R.id.order_amount)).setText("¥" + data.data.amount);
                        ((TextView) findViewById(R.id.amount_rel)).setText("¥" + data.data.amount_rel);
                        ((TextView) findViewById(R.id.order_num)).setText("订单编号:" + data.data.order_number);
                        ((TextView) findViewById(R.id.create_at)).setText("创建时间:" + DateFormatUtils.getDateToSimpleString("yyyy-MM-dd", data.data.created_at));



                        // Clears buttons left by an earlier load first, because a reload after
                        // cancel or payment may move the order to a status with different actions.
                        hideBtn();
                        // Status "1" (awaiting payment) shows cancel and pay, "2" shows check-code
                        // and "3" shows view-report. "4" and "9" only set the label. Any other
                        // status leaves the label as it was and all buttons hidden.
                        if (data.data.status.equals("1")) {
                            ((TextView) findViewById(R.id.status)).setText("待付款");
                            findViewById(R.id.cancel_order).setVisibility(View.VISIBLE);
                            findViewById(R.id.go_pay).setVisibility(View.VISIBLE);
                        } else if (data.data.status.equals("2")) {
                            ((TextView) findViewById(R.id.status)).setText("已付款");
                            findViewById(R.id.check_code).setVisibility(View.VISIBLE);
                        } else if (data.data.status.equals("3")) {
                            ((TextView) findViewById(R.id.status)).setText("已完成");
                            findViewById(R.id.check_report).setVisibility(View.VISIBLE);
                        } else if (data.data.status.equals("4")) {
                            ((TextView) findViewById(R.id.status)).setText("已取消");
                        } else if (data.data.status.equals("9")) {
                            ((TextView) findViewById(R.id.status)).setText("已关闭");
                        }

                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }
    
    
    /**
     * Uses GONE, so hidden buttons take no space in the layout.
     */
    private void hideBtn() {
        findViewById(R.id.go_pay).setVisibility(View.GONE);
        findViewById(R.id.cancel_order).setVisibility(View.GONE);
        findViewById(R.id.check_code).setVisibility(View.GONE);
        findViewById(R.id.check_report).setVisibility(View.GONE);
    }


}
