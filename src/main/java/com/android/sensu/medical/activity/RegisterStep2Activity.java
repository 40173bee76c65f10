/*
 * Second registration step. It shows the phone number from step 1, runs a 60-second countdown
 * before the SMS code can be requested again, and verifies the typed code with the server.
 * UPDATE_TIME messages on mSoftReferenceHandler drive the countdown: each one reaches
 * handleMessage, updates the label and schedules the next a second later. The step-1 values are
 * reused to resend the code. After checkCode succeeds, they are forwarded with the typed code to
 * RegisterStep3Activity.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.SoftReferenceHandler;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

public class RegisterStep2Activity extends BaseActivity implements View.OnClickListener,
        SoftReferenceHandler.MsgCallback {
    /**
     * Extra key under which the verified SMS code is passed to RegisterStep3Activity.
     */
    public static final String AUTH_CODE = "auth_code";                //验证码
    public static final int UPDATE_TIME = 1;                           //重新获取验证码的时间更新


    private String mPhoneNum;
    private String mImageCode;
    private String mImageCodeId;
    private SoftReferenceHandler mSoftReferenceHandler;     //handler的控制
    /**
     * Seconds left before a resend is allowed. startUpdateTime resets it to 60 and handleMessage
     * counts it down.
     */
    private int mSurplusTime = 60;

    private TextView mNext;                               //下一步
    private EditText mAuthCodeEdit;                       //验证码
    private TextView mGetCodeText;                       //重新获取验证码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step2);
        ActivityManager.getInstance().addRegisterActivity(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so that no delayed message is handled after the screen is
        // destroyed.
        mSoftReferenceHandler.removeMessages(UPDATE_TIME);
        super.onDestroy();
    }

    private void initViews() {
        // Created first because startUpdateTime, called a few lines below, sends through it.
        mSoftReferenceHandler = new SoftReferenceHandler(this);
        mPhoneNum = getIntent().getStringExtra(RegisterStep1Activity.PHONE_NUM);
        mImageCode = getIntent().getStringExtra(RegisterStep1Activity.IMAGE_CODE);
        mImageCodeId = getIntent().getStringExtra(RegisterStep1Activity.IMAGE_CODE_ID);

        mNext = (TextView) findViewById(R.id.next);
        mAuthCodeEdit = (EditText) findViewById(R.id.auth_code_edit);
        mGetCodeText = (TextView) findViewById(R.id.get_code);

        // The countdown starts right away because step 1 has just requested a code.
        startUpdateTime();
        ((EditText) findViewById(R.id.phone_edit)).setText(mPhoneNum);

        // Next is enabled and selected only when the code field holds text. The watcher below
        // repeats this check on every change.
        if (TextUtils.isEmpty(mAuthCodeEdit.getText().toString())) {
            mNext.setSelected(false);
            mNext.setEnabled(false);
        } else {
            mNext.setSelected(true);
            mNext.setEnabled(true);
        }

        mAuthCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mNext.setSelected(false);
                    mNext.setEnabled(false);
                } else {
                    mNext.setSelected(true);
                    mNext.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.back).setOnClickListener(this);
        mNext.setOnClickListener(this);
        mGetCodeText.setOnClickListener(this);
    }

    /**
     * Locks the resend label and resets the counter to 60. The chain of ticks then continues until
     * handleMessage finds the counter at zero.
     */
    private void startUpdateTime() {
        mSoftReferenceHandler.sendEmptyMessage(UPDATE_TIME);
        mSurplusTime = 60;
        mGetCodeText.setSelected(true);
        mGetCodeText.setEnabled(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.get_code:
                getPhoneCode();
                break;

            case R.id.next:
                // This repeats the empty check at click time, although the watcher already
                // disables Next when the field is empty.
                if (TextUtils.isEmpty(mAuthCodeEdit.getText().toString())) {
                    PromptUtils.showToast("请输入验证码");
                    return;
                }
                checkCode();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_TIME:
                // Worked trace: with 60 the label shows "60s" and the counter drops to 59. After
                // "1s" is shown the counter is 0, so the next tick re-enables the label and
                // restores its text instead of scheduling another tick.
                if (mSurplusTime > 0) {
                    mGetCodeText.setText(mSurplusTime + "s");
                    mSurplusTime--;
                    mSoftReferenceHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                } else {
                    mGetCodeText.setEnabled(true);
                    mGetCodeText.setSelected(false);
                    mGetCodeText.setText("获取验证码");
                }
                break;
        }
    }

    private void getPhoneCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mPhoneNum);
        // Resending reuses the captcha text and id stored from step 1, not a new captcha.
        params.put("image_code", mImageCode);
        params.put("image_code_id", mImageCodeId);
        params.put("type", 1);
        params.put("client_id", 3);

        ApiManager.getApiService().getPhoneCode(params).compose(new RxTransformer<>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep baseRep) {
                        PromptUtils.showToast(baseRep.errMsg);
                        // The countdown restarts only after a successful request.
                        startUpdateTime();
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    private void checkCode() {
        Map<String, Object> params = new HashMap<>();
        // The phone number is sent as the username, and the code is read from the field at click
        // time.
        params.put("username", mPhoneNum);
        params.put("phone_code", mAuthCodeEdit.getText().toString());
        params.put("client_id", 3);

        ApiManager.getApiService().checkCode(params).compose(new RxTransformer<>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep baseRep) {
                        // Forwards everything step 3 needs for its register call and adds the code
                        // typed here under AUTH_CODE.
                        startActivity(new Intent(RegisterStep2Activity.this, RegisterStep3Activity.class)
                                .putExtra(RegisterStep1Activity.PHONE_NUM, mPhoneNum)
                                .putExtra(RegisterStep1Activity.IMAGE_CODE, mImageCode)
                                .putExtra(RegisterStep1Activity.IMAGE_CODE_ID, mImageCodeId)
                                .putExtra(AUTH_CODE, mAuthCodeEdit.getText().toString()));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }
}
