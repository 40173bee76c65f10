/*
 * A base RxJava subscriber for API calls. Both terminal events dismiss the shared PromptUtils
 * progress dialog. When toasts are enabled, onError picks a toast by error type, and an
 * ApiException with code "401" also starts LoginActivity. It then logs the message under the
 * "okhttp" tag and calls the overridable onFailed. onNext forwards each item to the abstract
 * onSuccess.
 */
package com.android.sensu.medical.utils.client;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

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

public abstract class ApiSubscriber<T> extends Subscriber<T> {

    /** Is the error information displayed by default? */
    private boolean mIsShowErrorMsg = true;

    public ApiSubscriber() {
    }

    /**
     * Passing false suppresses only the toasts and the login redirect. Dialog dismissal, logging
     * and onFailed still run.
     */
    public ApiSubscriber(boolean isShowErrorMsg) {
        mIsShowErrorMsg = isShowErrorMsg;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without network, the ConnectException is created and caught right here, and only its
        // stack trace is printed. The subscription is not cancelled.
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
        // dismissProgressDialog also clears the stored dialog, so reaching it again from onError
        // does nothing.
        PromptUtils.dismissProgressDialog();
    }

    @Override
    public void onError(final Throwable e) {
        PromptUtils.dismissProgressDialog();
        if (mIsShowErrorMsg) {
            //手动抛出的异常
            if (e instanceof ApiException) {
                ApiException httpException = (ApiException) e;
                PromptUtils.showToast(httpException.msg);
                // The code must be non-null because equals is called on it. The activity is
                // started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // added.
                if (httpException.code.equals("401")) {//The user has been logged out
                        BaseApplication.getBaseApplication().startActivity(new Intent(BaseApplication.getBaseApplication(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                //网络连接异常
            } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
                PromptUtils.showToast("网络异常，请检查网络");
                //请求连接超时异常
            } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
                PromptUtils.showToast("网络不畅，请稍后再试！");
                //解析数据异常
            } else if (e instanceof JsonSyntaxException) {
                PromptUtils.showToast("数据解析异常");
            }
        }
        // Null or empty messages are not logged.
        if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
            Log.e("okhttp", e.getLocalizedMessage());
        }
        // This runs for every error, whether or not a toast was shown. The default onFailed is
        // empty.
        onFailed(e);
    }

    @Override
    public void onNext(T t) {
        // The dialog is not dismissed here, only in onCompleted or onError.
        onSuccess(t);
    }

    /**
     * The status is unsuccessful. Assign a default implementation of hollowing out through an empty method.
     */
    public void onFailed(Throwable e) {
    }

    /**
     * Call back when the connection is successful, and return specific results for execution.
     */
    public abstract void onSuccess(T t);
}
