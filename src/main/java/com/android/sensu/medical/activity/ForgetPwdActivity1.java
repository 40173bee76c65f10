/*
 * First step of password recovery: the user enters a phone number, the answer to an image captcha
 * and an SMS code, and the "next" button is enabled only while all three fields are non-empty. A
 * captcha is fetched as soon as the screen is built, and its id is kept in mImageCodeData. Both
 * the SMS request and the verification call need that id, so each one fetches a new captcha
 * instead when it is still null. A successful SMS request starts a 60-second countdown:
 * SoftReferenceHandler messages are routed back into handleMessage, and the get-code button stays
 * disabled until the count reaches zero. A successful verification opens ResetPwdActivity with the
 * phone, SMS code, captcha answer and captcha id as extras.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.SoftReferenceHandler;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.ImageCodeRep;
import com.android.sensu.medical.utils.FileUtil;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnImageCodeListener;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

/**
 *  忘记密码第一步
 */
public class ForgetPwdActivity1 extends BaseActivity implements View.OnClickListener, SoftReferenceHandler.MsgCallback {
    /**
     * Message "what" value for one countdown tick. onDestroy removes any pending ticks by this
     * value.
     */
    public static final int UPDATE_TIME = 0x01;
    private SoftReferenceHandler mSoftReferenceHandler;
    /**
     * Seconds left before the get-code button is usable again. It is reset to 60 on each start and
     * drops by one per tick.
     */
    private int mSurplusTime = 60;     // 剩余时间

    private EditText mMobileEdit, mImageCodeEdit, mAuthCodeEdit;

    /**
     * Captcha data from the last successful fetch, or null before any fetch succeeds. Each refresh
     * replaces it, so later requests send the id of the most recent captcha.
     */
    private ImageCodeRep.ImageCodeData mImageCodeData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd1);
        if (mTitleView != null) {
            mTitleView.setTitle("忘记密码");
        }

        // Delayed messages come back to handleMessage through the MsgCallback interface that this
        // activity implements.
        mSoftReferenceHandler = new SoftReferenceHandler(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clearing queued ticks stops the countdown from touching views after the activity is
        // gone.
        mSoftReferenceHandler.removeMessages(UPDATE_TIME);
        super.onDestroy();
    }

    private void initViews() {
        mMobileEdit = (EditText) findViewById(R.id.mobile_edit);
        mImageCodeEdit = (EditText) findViewById(R.id.image_code_edit);
        mAuthCodeEdit = (EditText) findViewById(R.id.auth_code_edit);


        // Sets the starting state of the button, which is normally disabled because the fields
        // begin empty. Its selected state is always kept equal to its enabled state.
        if (TextUtils.isEmpty(mMobileEdit.getText().toString()) || TextUtils.isEmpty(mImageCodeEdit.getText().toString())
                || TextUtils.isEmpty(mAuthCodeEdit.getText().toString())) {
            findViewById(R.id.next).setEnabled(false);
            findViewById(R.id.next).setSelected(false);
        } else {
            findViewById(R.id.next).setEnabled(true);
            findViewById(R.id.next).setSelected(true);
        }

        // All three watchers apply one rule. Each checks its own new text s together with the
        // current text of the other two fields, so the button turns on only when the last empty
        // field gets text.
        mMobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mImageCodeEdit.getText().toString()) ||
                        TextUtils.isEmpty(mAuthCodeEdit.getText().toString())) {
                    findViewById(R.id.next).setEnabled(false);
                    findViewById(R.id.next).setSelected(false);
                } else {
                    findViewById(R.id.next).setEnabled(true);
                    findViewById(R.id.next).setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mImageCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mMobileEdit.getText().toString()) ||
                        TextUtils.isEmpty(mAuthCodeEdit.getText().toString())) {
                    findViewById(R.id.next).setEnabled(false);
                    findViewById(R.id.next).setSelected(false);
                } else {
                    findViewById(R.id.next).setEnabled(true);
                    findViewById(R.id.next).setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mAuthCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mMobileEdit.getText().toString()) ||
                        TextUtils.isEmpty(mImageCodeEdit.getText().toString())) {
                    findViewById(R.id.next).setEnabled(false);
                    findViewById(R.id.next).setSelected(false);
                } else {
                    findViewById(R.id.next).setEnabled(true);
                    findViewById(R.id.next).setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All three clickable views share this activity as listener, and onClick tells them apart
        // by view id.
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.image_code).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);

        // The captcha is loaded at once so that its id is usually ready before the user asks for
        // an SMS code.
        getImageCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getPhoneCode();
                break;
            case R.id.image_code:
                getImageCode();
                break;
            case R.id.next:
                smsVerify();
                break;
        }
    }

    /**
     * Only a response with errCode "0" is used. Its base64 "code" string is decoded into the
     * captcha image and its data is stored. Any other code leaves the old image and data in place,
     * and a network failure only shows a toast.
     */
    private void getImageCode() {
        ApiImp.getInstance().getImageCode(new OnImageCodeListener() {
            @Override
            public void onImageCodeSuccess(ImageCodeRep rep) {
                if (rep.errCode.equals("0")) {
                    mImageCodeData = rep.data;
                    ((ImageView) findViewById(R.id.image_code)).setImageBitmap(FileUtil.base64ToBitmap(rep.data.code));
                }
            }

            @Override
            public void onApiFailed(Throwable ex) {
                PromptUtils.showToast("获取图形验证码失败");
            }
        });
    }

    /**
     * When this runs on the handler's thread, sendEmptyMessage only queues the tick. The reset to
     * 60 on the next line is therefore already done when handleMessage first runs.
     */
    private void startUpdateTime() {
        mSoftReferenceHandler.sendEmptyMessage(UPDATE_TIME);
        mSurplusTime = 60;
        // The button is disabled so it can't request another code during the countdown.
        findViewById(R.id.get_code).setSelected(true);
        findViewById(R.id.get_code).setEnabled(false);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UPDATE_TIME:
                // Trace: the first tick shows "60s", sets the count to 59 and schedules the next
                // tick 1000 ms later. After the tick that shows "1s", the count is 0, so the next
                // tick restores the button and its label. That makes about 60 seconds in all.
                if (mSurplusTime > 0) {
                    ((TextView) findViewById(R.id.get_code)).setText(mSurplusTime + "s");
                    mSurplusTime--;
                    mSoftReferenceHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
                } else {
                    findViewById(R.id.get_code).setEnabled(true);
                    findViewById(R.id.get_code).setSelected(false);
                    ((TextView) findViewById(R.id.get_code)).setText("获取验证码");
                }
                break;
        }
    }

    // 获取手机验证码
    private void getPhoneCode() {
        // Without a captcha id the request can't be built, so a captcha is fetched instead and the
        // user has to tap again.
        if (mImageCodeData == null) {
            getImageCode();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", mMobileEdit.getText().toString());
        map.put("image_code", mImageCodeEdit.getText().toString());
        map.put("image_code_id", mImageCodeData.id);
        map.put("type", 3);
        map.put("client_id", 3);

        ApiManager.getApiService().getPhoneCode(map)
                .compose(new RxTransformer<BaseRep>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep data) {
                        // The countdown starts only after the server accepts the request. onFailed
                        // does nothing, so after a failure the button stays usable.
                        startUpdateTime();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    // 忘记密码，短信效验
    private void smsVerify() {
        // The same guard as in getPhoneCode: verification also needs the captcha id.
        if (mImageCodeData == null) {
            getImageCode();
            return;
        }
        // Verification sends the SMS code along with the captcha answer and id, so a stale captcha
        // can affect this call too.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", mMobileEdit.getText().toString());
        map.put("client_id", 3);
        map.put("code", mAuthCodeEdit.getText().toString());
        map.put("image_code", mImageCodeEdit.getText().toString());
        map.put("image_code_id", mImageCodeData.id);

        ApiManager.getApiService().smsVerify(map)
                .compose(new RxTransformer<BaseRep>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep data) {
                        // The extras are read from the fields when the response arrives, not when
                        // the request was sent.
                        startActivity(new Intent(ForgetPwdActivity1.this, ResetPwdActivity.class)
                                .putExtra("mobile", mMobileEdit.getText().toString())
                                .putExtra("phone_code", mAuthCodeEdit.getText().toString())
                                .putExtra("image_code", mImageCodeEdit.getText().toString())
                                .putExtra("image_code_id", mImageCodeData.id)
                        );
                        // The next screen slides in from the right. This activity is not finished,
                        // so it stays on the back stack.
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }
}
