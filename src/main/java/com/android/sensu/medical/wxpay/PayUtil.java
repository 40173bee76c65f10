/*
 * Starts a WeChat app payment from an order the server has already signed. The constructor creates
 * the API object for Constants.APP_ID. serverSignPay checks that WeChat is installed, registers
 * the app, then copies the server's fields one to one into a PayReq and sends it. checkPay reports
 * whether the installed WeChat supports payment.
 */
package com.android.sensu.medical.wxpay;

import android.content.Context;
import android.widget.Toast;

import com.android.sensu.medical.response.WechatPayRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayUtil {

    private IWXAPI api;
    private Context mContext;

    public PayUtil(Context context) {
        this.mContext = context;
        api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID);
    }

    public void serverSignPay(WechatPayRep rep) {
        boolean flag = api.isWXAppInstalled();
        // Without WeChat installed, it shows a toast and registers and sends nothing.
        if(!flag){
            PromptUtils.showToast("未安装微信客户端");
            return;
        }
        api.registerApp(Constants.APP_ID);
        // A null response shows a payment-failure toast instead of sending a request.
        if (rep != null) {
            PayReq request = new PayReq();
            request.appId = rep.appid;
            request.partnerId = rep.partnerid;
            request.prepayId = rep.prepayid;
            request.nonceStr = rep.noncestr;
            request.timeStamp = rep.timestamp;
            request.packageValue = rep.mPackage;
            request.sign = rep.sign;
            api.sendReq(request);
        } else {
            PromptUtils.showToast("支付失败");
        }
    }

    public boolean checkPay() {
        // 570425345 (0x22000001): lowest WeChat API level that supports payment
        boolean b = api.getWXAppSupportAPI() >= 570425345;
        // Shows the result as a "true" or "false" toast before returning it.
        Toast.makeText(mContext, String.valueOf(b), Toast.LENGTH_SHORT).show();
        return b;
    }
}
