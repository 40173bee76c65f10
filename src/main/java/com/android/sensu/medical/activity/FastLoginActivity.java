/*
 * Runs a phone-number login that needs an image captcha, an SMS code and the phone number. On
 * creation it requests a captcha image; the captcha data it returns (mImageCodeData) is needed
 * both to request an SMS code and to log in. Three text watchers keep the login button enabled
 * only while all three fields hold text. A successful SMS-code request starts a countdown driven
 * by messages on mSoftReferenceHandler, which disables the get-code button for about 60 seconds. A
 * successful login stores the user, notifies watchers, closes the login screens and slides this
 * one out downward.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.SoftReferenceHandler;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.ImageCodeRep;
import com.android.sensu.medical.response.UserRep;
import com.android.sensu.medical.utils.FileUtil;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnImageCodeListener;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * @description 快速登录
 */
public class FastLoginActivity extends BaseActivity implements View.OnClickListener, SoftReferenceHandler.MsgCallback {

    /**
     * Message code for one countdown tick, used both when posting and when matching in
     * handleMessage.
     */
    public final static int UPDATE_TIME = 0x1;

    private TextView mFastLogin;
    private TextView mGetCodeText;
    private EditText mPhoneEdit;
    private EditText mImageEdit;
    private EditText mCodeEdit;


    /**
     * Created in initViews, so onDestroy depends on initViews having run first.
     */
    private SoftReferenceHandler mSoftReferenceHandler;
    /**
     * Seconds left on the get-code countdown; startUpdateTime resets it to 60 and each tick lowers
     * it by one.
     */
    private int mSurplusTime = 60;
    /**
     * Picks the exit animation in finish: stays true for the back button (slide right) and is set
     * false only after a successful login (slide down).
     */
    private boolean mIsOutRight = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_login);
        ActivityManager.getInstance().addLoginActivity(this);
        // The captcha callback looks up its ImageView itself, so requesting it before initViews
        // does not depend on any field set there.
        getImageCode();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed tick so the countdown cannot fire after the activity is
        // destroyed.
        mSoftReferenceHandler.removeMessages(UPDATE_TIME);
        super.onDestroy();
    }

    private void initViews() {
        mSoftReferenceHandler = new SoftReferenceHandler(this);
        mFastLogin = (TextView) findViewById(R.id.fast_login);
        mGetCodeText = (TextView) findViewById(R.id.get_code);
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mImageEdit = (EditText) findViewById(R.id.image_edit);
        mCodeEdit = (EditText) findViewById(R.id.auth_code_edit);

        // Sets the starting button state with the same rule the watchers apply, so the button
        // starts disabled when the fields start empty.
        if (!TextUtils.isEmpty(mPhoneEdit.getText().toString()) && !TextUtils.isEmpty(mImageEdit.getText().toString()) && !TextUtils.isEmpty(mCodeEdit.getText().toString())) {
            mFastLogin.setEnabled(true);
            mFastLogin.setSelected(true);
        } else {
            mFastLogin.setEnabled(false);
            mFastLogin.setSelected(false);
        }


        // Each of the three watchers checks its own new text plus the other two fields, so a
        // change to the enabling rule must be made in all three.
        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(mImageEdit.getText().toString()) && !TextUtils.isEmpty(mCodeEdit.getText().toString())) {
                    mFastLogin.setEnabled(true);
                    mFastLogin.setSelected(true);
                } else {
                    mFastLogin.setEnabled(false);
                    mFastLogin.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mImageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(mPhoneEdit.getText().toString()) && !TextUtils.isEmpty(mCodeEdit.getText().toString())) {
                    mFastLogin.setEnabled(true);
                    mFastLogin.setSelected(true);
                } else {
                    mFastLogin.setEnabled(false);
                    mFastLogin.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(mImageEdit.getText().toString()) && !TextUtils.isEmpty(mPhoneEdit.getText().toString())) {
                    mFastLogin.setEnabled(true);
                    mFastLogin.setSelected(true);
                } else {
                    mFastLogin.setEnabled(false);
                    mFastLogin.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mGetCodeText.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.fast_login).setOnClickListener(this);
        findViewById(R.id.image_code).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        if (mIsOutRight) {
            overridePendingTransition(0, R.anim.out_right);
        } else {
            overridePendingTransition(0, R.anim.out_bottom);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fast_login:
                // Phone and captcha text are not checked here because the button is only enabled
                // while all three fields are non-empty.
                if (TextUtils.isEmpty(mCodeEdit.getText().toString())) {
                    PromptUtils.showToast("请输入验证码");
                    return;
                }
                // Stays null until a captcha request succeeds with errCode "0", and fastLogin
                // reads its id.
                if (mImageCodeData == null) {
                    PromptUtils.showToast("图形验证码有误");
                    return;
                }
                fastLogin();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.get_code:
                if (TextUtils.isEmpty(mPhoneEdit.getText().toString())) {
                    PromptUtils.showToast("请输入手机号");
                    return;
                }
                // An SMS code cannot be requested without typed captcha text and a loaded captcha,
                // whose id goes with the request.
                if (TextUtils.isEmpty(mImageEdit.getText().toString()) || mImageCodeData == null) {
                    PromptUtils.showToast("图形验证码有误");
                    return;
                }
                getPhoneCode();
                break;
            case R.id.image_code:
                getImageCode();
                break;
        }
    }

    /**
     * Latest captcha from the server; every successful refresh replaces it, and a failed or
     * rejected refresh keeps the previous one.
     */
    private ImageCodeRep.ImageCodeData mImageCodeData;

    /**
     * Called on creation and on each tap of the captcha image; a response whose errCode is not "0"
     * is dropped with no message.
     */
    private void getImageCode() {
        ApiImp.getInstance().getImageCode(new OnImageCodeListener() {
            @Override
            public void onImageCodeSuccess(ImageCodeRep rep) {
                if (rep.errCode.equals("0")) {
                    mImageCodeData = rep.data;
                    ImageView imageView = (ImageView) findViewById(R.id.image_code);
                    // The captcha picture arrives as a base64 string in data.code and is decoded
                    // into a bitmap.
                    imageView.setImageBitmap(FileUtil.base64ToBitmap(rep.data.code));
                }
            }

            @Override
            public void onApiFailed(Throwable e) {
                PromptUtils.showToast("获取图形验证码失败");
            }
        });
    }

    private void startUpdateTime() {
        // The message is only queued here, so mSurplusTime is already reset to 60 when the first
        // tick runs.
        mSoftReferenceHandler.sendEmptyMessage(UPDATE_TIME);
        mSurplusTime = 60;
        mGetCodeText.setSelected(true);
        mGetCodeText.setEnabled(false);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case UPDATE_TIME:
                // Worked count: ticks show "60s" down to "1s" one second apart, and the tick after
                // "1s" finds 0 and restores the button.
                if (mSurplusTime > 0) {
                    mGetCodeText.setText(mSurplusTime + "s");
                    mSurplusTime -= 1;
                    mSoftReferenceHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                } else {
                    mGetCodeText.setEnabled(true);
                    mGetCodeText.setSelected(false);
                    mGetCodeText.setText("获取验证码");
                }
                break;
        }
    }

    /**
     * 获取手机验证码
     */
    private void getPhoneCode() {
        // type 1 and client_id 3 are sent exactly as written; the phone and captcha values come
        // straight from the fields.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", mPhoneEdit.getText().toString());
        map.put("image_code", mImageEdit.getText().toString());
        map.put("image_code_id", mImageCodeData.id);
        map.put("type", 1);
        map.put("client_id", 3);
        ApiManager.getApiService().getPhoneCode(map).compose(new RxTransformer<BaseRep>()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override
            public void onSuccess(BaseRep baseRep) {
                // Shows the server's message and starts the countdown every time onSuccess runs.
                PromptUtils.showToast(baseRep.errMsg);
                startUpdateTime();

            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    private void fastLogin() {
        // The progress dialog is opened here but not closed anywhere in this class.
        PromptUtils.showProgressDialog(this, "登陆中...");
        Map<String, Object> map = new HashMap<>();
        map.put("phone", mPhoneEdit.getText().toString());
        map.put("phone_code", mCodeEdit.getText().toString());
        map.put("image_code", mImageEdit.getText().toString());
        map.put("image_code_id", mImageCodeData.id);
        map.put("client_id", 3);
        // doOnNext sits before the RxTransformer compose, so the user is saved as soon as the
        // response is emitted, and only when errCode is "0".
        ApiManager.getApiService().fastLogin(map).doOnNext(new Action1<UserRep>() {
            @Override
            public void call(UserRep userRep) {
                if (userRep.errCode.equals("0")) {
                    UserManager.setUser(userRep);
                }
            }
        }).compose(new RxTransformer<UserRep>()).subscribe(new ApiSubscriber<UserRep>() {
            @Override
            public void onSuccess(UserRep baseRep) {
                // Clears the login-activity registry that onCreate added this activity to, then
                // broadcasts FRESH_USER_INFO with an empty payload.
                ActivityManager.getInstance().removeLoginActivities();
                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO, "");
                PromptUtils.showToast("登录成功");
                // Switches finish to the slide-down exit used after login.
                mIsOutRight = false;
                finish();
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }
}
