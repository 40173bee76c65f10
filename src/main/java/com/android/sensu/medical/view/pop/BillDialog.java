/*
 * A dialog that collects a name, phone number and address to request a paper report for one order.
 * Submit first checks that all three fields are filled, then runs the token check. The
 * paper-report request is sent from the token-check callback, with the order id and the field
 * texts. On errCode "0" the dialog dismisses itself and broadcasts PAPER_REPORT_BTN_GONE through
 * WatchedImp so other screens can hide their request button. setOrderId must be called before
 * submitting.
 */
package com.android.sensu.medical.view.pop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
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

public class BillDialog extends Dialog implements View.OnClickListener{
    /**
     * Set through setOrderId before submit; if it is never set, order_id is sent as null.
     */
    private String mOrderId;
    public BillDialog(@NonNull Context context) {
        super(context);
    }

    public BillDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected BillDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws; this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bill);
        // Back press and touches outside both close the dialog without submitting.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.submit).setOnClickListener(this);

    }


    private void paperReport() {
        // Declared final so the anonymous token callback can capture it; the field texts are read
        // once here, at submit time.
        final Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        map.put("username", ((EditText)findViewById(R.id.name)).getText().toString());
        map.put("phone", ((EditText)findViewById(R.id.phone)).getText().toString());
        map.put("address", ((EditText)findViewById(R.id.address)).getText().toString());

        // The API call is made only from inside this callback, so it runs after ParamsManger has
        // handled the token.
        ParamsManger.checkToken(new OnTokenApiListener(){

            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().paperReport(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Transport or parse failures show a generic retry message, and
                                // the dialog stays open with its fields intact.
                                PromptUtils.showToast("提交失败，请重试");
                            }

                            @Override
                            public void onNext(BaseRep rep) {
                                // The server's errMsg is toasted for success and failure alike.
                                PromptUtils.showToast(rep.errMsg);
                                // Only errCode "0" closes the dialog and notifies watchers; any
                                // other code keeps the dialog open for correction.
                                if (rep.errCode.equals("0")) {
                                    dismiss();

                                    //更新UI
                                    WatchedImp.getInstance().notifyWatchers(IssueKey.PAPER_REPORT_BTN_GONE, "");
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
            {
                // All three fields must be non-empty. TextUtils.isEmpty treats a space-only entry
                // as filled, so only truly empty fields are caught.
                if (TextUtils.isEmpty(((EditText)findViewById(R.id.name)).getText().toString()) ||
                        TextUtils.isEmpty(((EditText)findViewById(R.id.phone)).getText().toString()) ||
                        TextUtils.isEmpty(((EditText)findViewById(R.id.address)).getText().toString())) {
                    PromptUtils.showToast("请完善信息");
                    return;
                }

                // Validation passed, so the report request is built and sent.
                paperReport();
            }
            break;
        }
    }
}
