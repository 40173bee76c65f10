/*
 * Signs a user in with either a phone number and password, or through the WEIXIN platform via
 * UMShareAPI. It also routes to the fast-login, registration and password-reset screens. Both text
 * fields drive the enabled and selected state of the login button, so a password request starts
 * only when both values are non-empty. Platform login first gets a profile map in authListener,
 * then sends its openid and unionid through authClient. On success, each path stores the user with
 * UserManager, notifies watchers under FRESH_USER_INFO, sets the JPush alias, posts a Login event
 * and finishes.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.event.Login;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.UserRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiException;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both inputs are read as raw strings when needed and never trimmed, so a value of only spaces
     * still counts as non-empty.
     */
    private EditText mPhoneEdit, mPwdEdit;
    /**
     * Acts as the submit control; its enabled and selected flags are set together at every site,
     * so the drawn state matches whether clicks are accepted.
     */
    private TextView mLogin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Registers this screen with the shared ActivityManager before any view is wired.
        ActivityManager.getInstance().addLoginActivity(this);
        initViews();
    }

    private void initViews() {
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mPwdEdit = (EditText) findViewById(R.id.pwd_edit);
        mLogin = (TextView) findViewById(R.id.login);

        // Sets the starting button state from whatever the fields hold after inflation; the
        // watchers below only react to later edits, so without this the button would keep its
        // layout default.
        if (!TextUtils.isEmpty(mPhoneEdit.getText().toString()) && !TextUtils.isEmpty(mPwdEdit.getText().toString())) {
            mLogin.setEnabled(true);
            mLogin.setSelected(true);
        } else {
            mLogin.setEnabled(false);
            mLogin.setSelected(false);
        }

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the new phone text, and the password is read from its field; typing "a"
                // into the phone while the password is empty leaves the button disabled until the
                // password gets a character.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mPwdEdit.getText().toString())) {
                    mLogin.setSelected(true);
                    mLogin.setEnabled(true);
                } else {
                    mLogin.setSelected(false);
                    mLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the phone watcher with the roles swapped: clearing the password to
                // zero length disables the button even when the phone is filled.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mPhoneEdit.getText().toString())) {
                    mLogin.setSelected(true);
                    mLogin.setEnabled(true);
                } else {
                    mLogin.setSelected(false);
                    mLogin.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Every clickable view shares this activity as its listener, and onClick tells them apart
        // by id.
        findViewById(R.id.back).setOnClickListener(this);
        mLogin.setOnClickListener(this);
        findViewById(R.id.fast_login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.wx_login).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login:
                login();
                break;
            case R.id.fast_login:
                startActivity(new Intent(this, FastLoginActivity.class));
                // Slides the next screen in from the right while this one stays still; the
                // bind-mobile screen opens with the same animation pair.
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterStep1Activity.class));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.wx_login:
                // Asks Umeng for the user's platform profile; the result arrives in authListener,
                // and onActivityResult must forward to UMShareAPI for that callback to fire.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(this, ForgetPwdActivity1.class));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    /**
     * Builds a JSON body from the raw field texts and a fixed client_id, shows a progress dialog,
     * then submits the body as a request body; the subscriber gets the same false flag that
     * authClient passes.
     */
    private void login() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", mPhoneEdit.getText().toString());
        jsonObject.addProperty("password", mPwdEdit.getText().toString());
        jsonObject.addProperty("client_id", 3);

        PromptUtils.showProgressDialog(LoginActivity.this, "登录中...");
        ApiManager.getApiService().login(ParamsManger.requestBody(jsonObject.toString()))
                .compose(new RxTransformer<UserRep>())
                .subscribe(new ApiSubscriber<UserRep>(false) {
                    @Override
                    public void onSuccess(final UserRep userRep) {
                        // The user is stored before switching threads, so watchers notified on the
                        // UI thread read the new data.
                        UserManager.setUser(userRep);
                        // The watcher notice, alias, toast, event and finish all run on the main
                        // thread through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO, "");
                                // Registers the alias returned by the server with JPush under
                                // sequence 0, so pushes can target this account.
                                JPushInterface.setAlias(LoginActivity.this, 0, userRep.data.alias);
                                PromptUtils.showToast("登录成功");
                                EventBus.getDefault().post(new Login());
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Only an ApiException carries a server message to show; any other error
                        // ends here without a toast.
                        if (e instanceof ApiException) {
                            PromptUtils.showToast(((ApiException) e).msg);
                        }
                    }
                });
    }

    /**
     * Callback for getPlatformInfo: only onComplete moves the flow on by handing its profile map
     * to authClient, while error and cancel just show a toast.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            PromptUtils.showToast("授权成功");
            authClient(map);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            PromptUtils.showToast("失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            PromptUtils.showToast("取消了");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result of the platform's authorization screen back to Umeng, which dispatches
        // it to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_bottom);
    }

    /**
     * Exchanges the platform openid and unionid for an app session, using ApiTransformer where
     * password login uses RxTransformer; map.get returns null for any key the profile lacks.
     */
    private void authClient(final Map<String, String> map) {
        ApiManager.getApiService().authClient(map.get("openid"), map.get("unionid"), "3")
                .compose(ApiTransformer.<UserRep>create())
                .subscribe(new ApiSubscriber<UserRep>(false) {
                    @Override
                    public void onSuccess(UserRep rep) {
                        // Runs the same success steps as password login, called here directly
                        // rather than through runOnUiThread.
                        UserManager.setUser(rep);
                        WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO, "");
                        JPushInterface.setAlias(LoginActivity.this, 0, rep.data.alias);
                        PromptUtils.showToast("登录成功");
                        EventBus.getDefault().post(new Login());
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Error code 1008: pass the authorized profile on to the mobile binding screen
                        if (e instanceof ApiException && ((ApiException) e).code.equals("1008")) {
                            // Forwards the openid, unionid and profile fields so the bind screen
                            // can complete the link; this screen is not finished on this path, so
                            // it stays in the back stack.
                            startActivity(new Intent(LoginActivity.this, BindMobileActivity.class)
                                    .putExtra("openid", map.get("openid"))
                                    .putExtra("unionid", map.get("unionid"))
                                    .putExtra("profile_image_url", map.get("profile_image_url"))
                                    .putExtra("name", map.get("name"))
                                    .putExtra("country", map.get("country"))
                                    .putExtra("province", map.get("province"))
                                    .putExtra("gender", map.get("gender"))
                                    .putExtra("city", map.get("city")));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                        }
                    }
                });
    }
}
