/*
 * A lazily created singleton that wraps three ApiService calls and reports results through
 * listener callbacks. Each request runs on the io scheduler and delivers results on the Android
 * main thread. refreshToken treats errCode "0" as success and stores the new user data before
 * delivery. Any other code clears the user data and notifies watchers. uploadFile sends a file and
 * a type string as multipart parts, shows toasts for failures and dismisses PromptUtils' progress
 * dialog on those paths.
 */
package com.android.sensu.medical.utils.client;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.response.ImageCodeRep;
import com.android.sensu.medical.response.UserRep;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.PromptUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ApiImp {

    /**
     * The field is volatile so that the double-checked lock in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ApiImp mApiImp;

    public static ApiImp getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (mApiImp == null) {
            synchronized (ApiImp.class) {
                if (mApiImp == null) {
                    mApiImp = new ApiImp();
                }
            }
        }
        return mApiImp;
    }

    public void getImageCode(final OnImageCodeListener onImageCodeListener) {
        // subscribeOn(io) keeps the request off the main thread, and observeOn(mainThread) lets
        // the listener touch views.
        ApiManager.getApiService().getBitmapCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImageCodeRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go straight to the listener with no toast.
                        onImageCodeListener.onApiFailed(e);
                    }

                    @Override
                    public void onNext(ImageCodeRep imageCodeRep) {
                        onImageCodeListener.onImageCodeSuccess(imageCodeRep);
                    }
                });
    }

    public void refreshToken(final OnFreshTokenListener onFreshTokenListener) {
        // When no user is logged in, the method returns without calling the listener.
        if (!UserManager.isUserLogin()) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", UserManager.getAccessToken());
        map.put("fresh_token", UserManager.getFreshToken());
        map.put("client_id", 3);
        ApiManager.getApiService().freshToken(map)
                .doOnNext(new Action1<UserRep>() {
                    @Override
                    public void call(UserRep userRep) {
                        if (userRep.errCode.equals("0")) {
                            // Save the latest token and user information
                            UserManager.setUser(userRep);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse error only a toast appears, and the listener is
                        // not called.
                        PromptUtils.showToast(R.string.api_error);
                    }

                    @Override
                    public void onNext(UserRep userRep) {
                        if (userRep.errCode.equals("0")) {
                            onFreshTokenListener.onFreshTokenResult(userRep);
                        }
                        else {
                            // For any code other than "0`, the user is logged out: a toast says
                            // the user info has expired and asks for a new login, the stored data
                            // is cleared, and watchers receive FRESH_USER_INFO with an empty
                            // payload.
                            PromptUtils.showToast("用户信息已过期，请重新登录");
                            UserManager.clearUserData();
                            WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO,"");
                        }
                    }
                });
    }

    public void uploadFile(String filePath, String type, final OnFileUploadListener onFileUploadListener) {
        // With no network, a toast is shown and the method returns before building the request, so
        // the listener is never called.
        if (!NetworkUtils.isAvailable()) {
            PromptUtils.showToast("无网络");
            return;
        }
        File file = new File(filePath);
        RequestBody fileRQ = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody typeRQ = RequestBody.create(MediaType.parse("multipart/form-data"), type);

        Map<String, RequestBody> map = new HashMap<>();
        map.put("photo\"; filename=\"" + file.getName(), fileRQ);//Escape quotation marks
        map.put("type", typeRQ);

        // The Authorization value comes from UserManager.getHeadAccessToken.
        ApiManager.getApiService().postFile(UserManager.getHeadAccessToken(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileUploadRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("网络不稳定,上传失败");
                        // The error path and a refused upload dismiss the progress dialog here.
                        PromptUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onNext(FileUploadRep fileUploadRep) {
                        // A refused upload shows the server's errMsg and dismisses the dialog. On
                        // success, onCompleted does nothing, so dismissing the dialog is left to
                        // the listener.
                        if (!fileUploadRep.errCode.equals("0")) {
                            PromptUtils.showToast(fileUploadRep.errMsg);
                            PromptUtils.dismissProgressDialog();
                            return;
                        }
                        onFileUploadListener.onFileUpload(fileUploadRep);
                    }
                });
    }
}
