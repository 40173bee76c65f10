/*
 * Shows a titleless refund dialog for one order: the caller sets the order id, the user types a
 * reason and taps submit, and the dialog posts both to the order refund API after a token check.
 * The request runs on an IO thread and its result comes back on the main thread, where a toast is
 * shown. The dialog closes only when the server reports success, and setOrderId has to be called
 * before the user submits.
 */
package com.android.sensu.medical.view.pop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RefundDialog extends Dialog implements View.OnClickListener {

    private String mOrderId;

    public RefundDialog(@NonNull Context context) {
        super(context);
    }

    public RefundDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected RefundDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Stored as given and read only when submit is tapped; if it was never set, the request
     * carries a null order_id.
     */
    public void setOrderId(String orderId){
        this.mOrderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_refund);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.submit).setOnClickListener(this);
    }

    private void refund(){
        // The reason is read from the text field at the moment of the tap, so each submit sends
        // whatever text is there now.
        final Map<String,Object> map = new HashMap<>();
        map.put("order_id",mOrderId);
        map.put("refund_reason",((EditText)findViewById(R.id.reasons)).getText().toString());

        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // Runs inside the token check's callback and sends the header token from
                // UserManager together with the map built above.
                ApiManager.getApiService().orderRefund(UserManager.getHeadAccessToken(),map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                PromptUtils.showToast("提交失败，请重试");
                            }

                            @Override
                            public void onNext(BaseRep baseRep) {

                                PromptUtils.showToast(baseRep.errMsg);

                                // Any errCode other than "0" leaves the dialog open so the user
                                // can edit the reason and submit again; the server's message has
                                // already been shown either way.
                                if (baseRep.errCode.equals("0")){

                                    RefundDialog.this.dismiss();
                                }

                            }
                        });
            }
        });
    }

/****************************************   监听模块   ***********************************************/

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit:
                refund();
                break;

        }
    }

}
