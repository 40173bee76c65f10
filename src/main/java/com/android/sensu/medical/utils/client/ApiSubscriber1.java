/*
 * Follows the same flow as ApiSubscriber: it dismisses the dialog on each terminal event, shows
 * type-based toasts and redirects an ApiException with code "401" to login. The differences are
 * that onFailed is abstract, so every subclass must handle errors, and error messages are not
 * logged.
 */
package com.android.sensu.medical.utils.client;

import android.content.Intent;

import com.android.sensu.medical.BaseApplication;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;

public abstract class ApiSubscriber1<T> extends Subscriber<T> {

    /**
     * Set to false through the second constructor to suppress toasts and the login redirect.
     */
    private boolean mIsShowErrorMsg = true;

    public ApiSubscriber1() {

    }

    public ApiSubscriber1(boolean isShowErrorMsg) {
        mIsShowErrorMsg = isShowErrorMsg;
    }

    public abstract void onSuccess(T t);

    /**
     * Called after the error handling in onError, whether or not a toast was shown.
     */
    public abstract void onFailed(Throwable e);

    @Override
    public void onStart() {
        super.onStart();
        // The ConnectException is only printed, and the request is not cancelled.
        if (!NetworkUtils.isAvailable()) {
            try {
                throw new ConnectException();
            } catch (ConnectException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompleted() {
        PromptUtils.dismissProgressDialog();
    }

    @Override
    public void onError(final Throwable e) {
        PromptUtils.dismissProgressDialog();
        if (mIsShowErrorMsg) {
            // The code must be non-null. A "401" opens LoginActivity in a new task from the
            // application context.
            if (e instanceof ApiException) {
                ApiException httpException = (ApiException) e;
                PromptUtils.showToast(httpException.msg);
                if (httpException.code.equals("401")) {
                    BaseApplication.getBaseApplication().startActivity(new Intent(BaseApplication.getBaseApplication(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }else if(e instanceof ConnectException || e instanceof UnknownHostException){
                PromptUtils.showToast("网络异常，请检查网络");
            }else if(e instanceof TimeoutException || e instanceof SocketTimeoutException){
                PromptUtils.showToast("网络不畅，请稍后再试！");
            }else if(e instanceof JsonSyntaxException){
                // Error types that are not listed get no toast, but they still reach onFailed.
                PromptUtils.showToast("数据解析异常");
            }
        }
        onFailed(e);
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

}
