/*
 * Final registration step. It takes a password twice and submits the register request with the
 * phone, SMS code and captcha values carried from the earlier steps. The Complete button stays
 * enabled only while both password fields hold text, and a click registers only when the two
 * entries are equal. A successful response saves the user, closes the tracked login and register
 * screens, and announces the login through WatchedImp and EventBus.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.event.Login;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.UserRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class RegisterStep3Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the extras of RegisterStep2Activity in initViews. They are sent unchanged in
     * register().
     */
    private String mPhoneNum;
    private String mAuthCode;
    private String mImageCode;
    private String mImageCodeId;

    private EditText mPwdEdit1;
    private EditText mPwdEdit2;
    private TextView mCompleteText;
    /**
     * Nothing reassigns this field, so finish() always takes the right-hand exit branch.
     */
    private boolean mIsOutRight = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step3);
        ActivityManager.getInstance().addRegisterActivity(this);
        initViews();
    }

    private void initViews() {
        mPhoneNum = getIntent().getStringExtra(RegisterStep1Activity.PHONE_NUM);
        mAuthCode = getIntent().getStringExtra(RegisterStep2Activity.AUTH_CODE);
        mImageCode = getIntent().getStringExtra(RegisterStep1Activity.IMAGE_CODE);
        mImageCodeId = getIntent().getStringExtra(RegisterStep1Activity.IMAGE_CODE_ID);

        mCompleteText = (TextView) findViewById(R.id.complete);
        mPwdEdit1 = (EditText) findViewById(R.id.pwd_edit1);
        mPwdEdit2 = (EditText) findViewById(R.id.pwd_edit2);

        // Complete starts disabled unless both password fields already hold text. Each watcher
        // below applies the same two-field rule.
        if (TextUtils.isEmpty(mPwdEdit1.getText().toString()) || TextUtils.isEmpty(mPwdEdit2.getText().toString())) {
            mCompleteText.setSelected(false);
            mCompleteText.setEnabled(false);
        } else {
            mCompleteText.setSelected(true);
            mCompleteText.setEnabled(true);
        }

        mPwdEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is this field's new text, and the second field is read directly. Both must be
                // non-empty to enable Complete.
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mPwdEdit2.getText().toString())) {
                    mCompleteText.setSelected(false);
                    mCompleteText.setEnabled(false);
                } else {
                    mCompleteText.setSelected(true);
                    mCompleteText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPwdEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Applies the same rule as the first watcher with the fields swapped.
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mPwdEdit1.getText().toString())) {
                    mCompleteText.setSelected(false);
                    mCompleteText.setEnabled(false);
                } else {
                    mCompleteText.setSelected(true);
                    mCompleteText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.complete:
                // The comparison is exact, so "abc1" and "abc1 " count as different and only the
                // toast is shown.
                if (mPwdEdit1.getText().toString().equals(mPwdEdit2.getText().toString())) {
                    register();
                } else {
                    PromptUtils.showToast("密码不一致");
                }
                break;
        }
    }

    private void register() {
        PromptUtils.showProgressDialog(this);
        Map<String, Object> params = new HashMap<>();
        params.put("username", mPhoneNum);
        params.put("phone_code", mAuthCode);
        params.put("image_code", mImageCode);
        params.put("image_code_id", mImageCodeId);
        params.put("client_id", 3);
        // Both entries are sent, as password and con_password, even though they have just been
        // checked to be equal.
        params.put("password", mPwdEdit1.getText().toString());
        params.put("con_password", mPwdEdit2.getText().toString());

        // doOnNext sits before the RxTransformer, so the user is saved in the upstream chain ahead
        // of the subscriber's onSuccess. Only responses with errCode "0" are saved.
        ApiManager.getApiService().register(params).doOnNext(new Action1<UserRep>() {
            @Override
            public void call(UserRep userRep) {
                if (userRep.errCode.equals("0")) {
                    UserManager.setUser(userRep);
                }
            }
        }).compose(new RxTransformer<>()).subscribe(new ApiSubscriber<UserRep>() {
            @Override
            public void onSuccess(UserRep userRep) {
                // Clears both tracked groups of screens, which include every register step that
                // called addRegisterActivity in onCreate.
                ActivityManager.getInstance().removeLoginActivities();
                ActivityManager.getInstance().removeRegisterActivities();

                // The user has already been saved by doOnNext at this point, so listeners to
                // FRESH_USER_INFO and subscribers to the Login event can read it.
                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO, "");
                EventBus.getDefault().post(new Login());
                // This screen is finished last, after the notifications, and it uses its own exit
                // animation.
                finish();
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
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
}
