package com.android.sensu.medical.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.utils.PromptUtils;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pays a server-signed order string with Alipay. A paid order is reported like a WeChat payment,
 * through PAY_SUCCESS_WX, so OrderPayActivity (which keeps the order details) goes on the same way.
 */
public class AliPayUtils {

    /**
     * resultStatus of a paid order.
     */
    private static final String PAID = "9000";

    private final Activity mActivity;

    public AliPayUtils(Activity activity, String orderId, String orderType, String orderNum, String amountRel, String peId) {
        mActivity = activity;
    }

    /**
     * PayTask blocks until Alipay answers, so it runs on the io scheduler; the result is handled on
     * the main thread.
     */
    public void payV2(final String orderInfo) {
        Observable.fromCallable(() -> new PayTask(mActivity).payV2(orderInfo, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResult, e -> PromptUtils.showToast("支付失败"));
    }

    private void onResult(Map<String, String> result) {
        if (result != null && PAID.equals(result.get("resultStatus"))) {
            WatchedImp.getInstance().notifyWatchers(IssueKey.PAY_SUCCESS_WX, null);
        } else {
            PromptUtils.showToast("支付失败");
        }
    }
}
