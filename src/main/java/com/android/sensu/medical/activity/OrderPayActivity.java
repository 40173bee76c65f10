/*
 * Shows the payment screen for an order described by Intent extras and lets the user pick one of
 * three methods through mutually exclusive selected flags. Confirming either requests signed
 * payment data from the server and hands it to AliPayUtils or PayUtil, or, for the card option,
 * forwards the order fields straight to PayResultActivity. Because the activity registers as a
 * Watcher, a PAY_SUCCESS_WX notice routes it by mOrderType to the result screen or closes it. Both
 * the toolbar back button and the system Back key go through a leave-confirmation dialog rather
 * than closing directly.
 */
package com.android.sensu.medical.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.alipay.AliPayUtils;
import com.android.sensu.medical.bar.StatusBarUtil;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.AlipayRep;
import com.android.sensu.medical.response.BaseResp;
import com.android.sensu.medical.response.WechatPayRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber1;
import com.android.sensu.medical.utils.client.ApiTransformer1;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.view.EmptyLayout;
import com.android.sensu.medical.wxpay.PayUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description 支付页面
 */
public class OrderPayActivity extends BaseActivity implements View.OnClickListener,Watcher {
    /**
     * Order category from the Intent. notify gives "1", "2" and "3" different behaviour,
     * showBackDialog shows the shorter deadline only for "2", and "3" clears earlier order screens
     * at creation. A null value is sent to the server as an empty string.
     */
    private String mOrderType;
    private String mPayMoney;
    /**
     * Amount as text; it fills both money views and is forwarded to every payment path and result
     * screen.
     */
    private String mAmountRel;
    public String mOrderId;
    private String mOrderNum;
    private String mPeId;
    private EmptyLayout mEmptyLayout;
    /**
     * Extra keys shared with PayResultActivity; OrderPEActivity passes the same literal strings
     * when it opens this screen.
     */
    public static final String ORDER_TYPE = "order_type";
    public static final String ORDER_MONEY = "order_money";
    public static final String AMOUNT_REL = "amount_rel";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_NUM = "order_num";
    public static final String ORDER_PE_ID = "order_pe";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));

        // Registration is needed for PAY_SUCCESS_WX to reach notify. It is undone in finish and
        // in onDestroy, so no exit leaves the screen receiving further notices.
        WatchedImp.getInstance().addWatcher(this);

        // mTitleView is inherited from BaseActivity; when it is present, its back button opens the
        // leave dialog instead of closing.
        if (mTitleView != null) {
            mTitleView.setTitle("订单支付");
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBackDialog();
                }
            });
        }

        mOrderType = getIntent().getStringExtra(ORDER_TYPE);
        mAmountRel = getIntent().getStringExtra(AMOUNT_REL);
        mOrderId = getIntent().getStringExtra(ORDER_ID);
        mOrderNum = getIntent().getStringExtra(ORDER_NUM);
        mPeId = getIntent().getStringExtra(ORDER_PE_ID);

        // Type "3" is the checkup order sent from OrderPEActivity, and only for it are
        // ActivityManager's order screens removed.
        if("3".equals(mOrderType)){
            ActivityManager.getInstance().removeOrderActivities();
        }
        initViews();
    }

    private void initViews() {
        // WeChat pay is preselected, and its check comes first in onClick, so confirming right
        // away takes the WeChat branch.
        findViewById(R.id.wxpay_select).setSelected(true);
        findViewById(R.id.alipay_select).setSelected(false);
        mEmptyLayout = findViewById(R.id.empty_layout);
        // showLoading is followed at once by hide, so the empty layout ends up hidden before the
        // amounts are filled in.
        mEmptyLayout.showLoading();
        findViewById(R.id.wxpay_layout).setOnClickListener(this);
        findViewById(R.id.alipay_layout).setOnClickListener(this);
        findViewById(R.id.card_layout).setOnClickListener(this);
        findViewById(R.id.sure_pay).setOnClickListener(this);
        mEmptyLayout.hide();

        ((TextView) findViewById(R.id.pay_money)).setText(mAmountRel);
        ((TextView) findViewById(R.id.money)).setText(mAmountRel);

    }

    @Override
    public void finish() {
        super.finish();
        WatchedImp.getInstance().removeWatcher(this);
        // Uses no enter animation for the screen below and slides this one out to the right.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    protected void onDestroy() {
        WatchedImp.getInstance().removeWatcher(this);
        super.onDestroy();
    }

    /**
     * Builds a new title-less dialog on every call. Type "2" gets the one-hour cancellation text,
     * while a null or empty type and every other type get the 48-hour text. The pay button only
     * dismisses the dialog, and sure_leave finishes the activity.
     */
    private void showBackDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_hint);
        if (TextUtils.isEmpty(mOrderType)) {
            ((TextView) dialog.findViewById(R.id.tips_msg)).setText("您的订单在48小时未支付,可能被取消,请尽快完成支付");
        } else if (mOrderType.equals("2")) {
            ((TextView) dialog.findViewById(R.id.tips_msg)).setText("您的订单在1小时内未支付,将被取消,请尽快完成支付");
        } else {
            ((TextView) dialog.findViewById(R.id.tips_msg)).setText("您的订单在48小时未支付,可能被取消,请尽快完成支付");
        }

        dialog.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.sure_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss still runs after finish, so the dialog is closed along with the screen.
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_pay:
                // The checks run in a fixed order: WeChat, then Alipay, then card. Each layout
                // click sets its own flag and clears the other two, and the toast covers the case
                // where no flag is set.
                if (findViewById(R.id.wxpay_select).isSelected()) {
                    //微信支付
                    wechatPay();
                } else if (findViewById(R.id.alipay_select).isSelected()) {
                    //支付宝支付
                    alipay();
                } else if (findViewById(R.id.card_select).isSelected()) {
                    cardPay();
                } else {
                    PromptUtils.showToast("请选择支付方式");
                }
                break;
            case R.id.wxpay_layout:
                findViewById(R.id.wxpay_select).setSelected(true);
                findViewById(R.id.alipay_select).setSelected(false);
                findViewById(R.id.card_select).setSelected(false);
                break;
            case R.id.alipay_layout:
                findViewById(R.id.wxpay_select).setSelected(false);
                findViewById(R.id.alipay_select).setSelected(true);
                findViewById(R.id.card_select).setSelected(false);
                break;

            case R.id.card_layout:
                findViewById(R.id.wxpay_select).setSelected(false);
                findViewById(R.id.alipay_select).setSelected(false);
                findViewById(R.id.card_select).setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Makes no server call: it passes the order fields, including mPayMoney as it stands, to
     * PayResultActivity and closes this screen.
     */
    private void cardPay() {
        startActivity(new Intent(this, PayResultActivity.class)
                .putExtra(ORDER_TYPE, mOrderType)
                .putExtra(ORDER_ID, mOrderId)
                .putExtra(AMOUNT_REL, mAmountRel)
                .putExtra(ORDER_MONEY, mPayMoney)
                .putExtra(ORDER_NUM, mOrderNum)
                .putExtra(ORDER_PE_ID, mPeId));
        finish();
    }

    private void alipay() {
        // A progress dialog covers the token check and the request; onNext and onError both
        // dismiss it, while onCompleted does nothing.
        PromptUtils.showProgressDialog(this);
        final Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        // A null order type is sent as an empty string, and devicetype is fixed at 2.
        map.put("order_type", mOrderType == null ? "" : mOrderType);
        map.put("devicetype", 2);
        // The request is built inside the checkToken callback, so the header token is read when
        // that callback runs, not when alipay is called.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService()
                        .alipay(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<AlipayRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                PromptUtils.dismissProgressDialog();
                                PromptUtils.showToast(e.getMessage());
                            }

                            @Override
                            public void onNext(AlipayRep rep) {
                                PromptUtils.dismissProgressDialog();
                                if (rep.errCode.equals("0")) {
                                    PromptUtils.showToast("正在打开第三方支付...");
                                    // On errCode "0", rep.data goes to payV2 together with the
                                    // order id, type, number, amount and checkup id that
                                    // AliPayUtils is constructed with.
                                    new AliPayUtils(OrderPayActivity.this, mOrderId, mOrderType, mOrderNum, mAmountRel,mPeId).payV2(rep.data);
                                } else {
                                    PromptUtils.showToast(rep.errMsg);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends the same body as alipay but shows no progress dialog; the reply passes through
     * ApiTransformer1 before ApiSubscriber1 receives it as a BaseResp.
     */
    private void wechatPay() {
        final Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        map.put("order_type", mOrderType == null ? "" : mOrderType);
        map.put("devicetype", 2);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService()
                        .wechatPay(UserManager.getHeadAccessToken(), map)
                        .compose(ApiTransformer1.<WechatPayRep>create())
                        .subscribe(new ApiSubscriber1<BaseResp<WechatPayRep>>() {
                            @Override
                            public void onSuccess(BaseResp<WechatPayRep> resp) {
                                if (resp.errCode.equals("0")) {
                                    PromptUtils.showToast("正在打开第三方支付...");
                                    // The outcome is not handled here; this screen reacts to a
                                    // PAY_SUCCESS_WX notice in notify.
                                    new PayUtil(OrderPayActivity.this).serverSignPay(resp.data);
                                } else {
                                    PromptUtils.showToast(resp.errMsg);
                                }
                            }

                            @Override
                            public void onFailed(Throwable throwable) {
                                PromptUtils.showToast(throwable.getMessage());
                            }
                        });
            }
        });
    }

    private void dnaPay() {
        ApiManager.getApiService()
                .v2_dnaPay(UserManager.getHeadAccessToken(), mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });


    }

    private void insurancePay() {
        ApiManager.getApiService()
                .v2_insurancePay(UserManager.getHeadAccessToken(), mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }

    private void inquiryPay() {
        ApiManager.getApiService()
                .v2_reservationPay(UserManager.getHeadAccessToken(), mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }


    /**
     * Reacts only to PAY_SUCCESS_WX. Type "1" just closes; types "2" and "3" open
     * PayResultActivity with the order fields and slide it in from the right before closing; any
     * other type, including null, just closes. Unlike cardPay, this path does not forward
     * ORDER_MONEY.
     */
    @Override
    public void notify(IssueKey key, Object args) {
        switch (key) {
            case PAY_SUCCESS_WX:
                if ("1".equals(mOrderType)) {
                    finish();
                } else if ("2".equals(mOrderType)) {
                    startActivity(new Intent(this, PayResultActivity.class)
                            .putExtra(ORDER_TYPE, mOrderType)
                            .putExtra(ORDER_ID, mOrderId)
                            .putExtra(AMOUNT_REL, mAmountRel)
                            .putExtra(ORDER_PE_ID, mPeId)
                            .putExtra(ORDER_NUM, mOrderNum));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    finish();
                }else if("3".equals(mOrderType)){
                    startActivity(new Intent(this, PayResultActivity.class)
                            .putExtra(ORDER_TYPE, mOrderType)
                            .putExtra(ORDER_ID, mOrderId)
                            .putExtra(ORDER_PE_ID, mPeId)
                            .putExtra(AMOUNT_REL, mAmountRel)
                            .putExtra(ORDER_NUM, mOrderNum));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    finish();
                } else {
                    finish();
                }
                return;
            default:
                return;
        }

    }

    @Override
    public void onBackPressed() {
        showBackDialog();
    }
}
