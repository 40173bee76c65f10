/*
 * First registration screen. It loads an image captcha from the server, takes a phone number and
 * the captcha text, and asks the server to send an SMS code. Two text watchers keep the Next
 * button enabled only while both fields hold text. getImageCode stores the captcha in
 * mImageCodeData, and getPhoneCode needs that captcha's id, so Next stops with a toast while it is
 * still null. When the SMS request succeeds, the phone, captcha text and captcha id go to
 * RegisterStep2Activity under the three key constants declared here.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.ActivityManager;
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

public class RegisterStep1Activity extends BaseActivity implements View.OnClickListener {
    /**
     * These intent extra keys are shared by the later steps. RegisterStep2Activity and
     * RegisterStep3Activity read the values back under these same names.
     */
    public static final String PHONE_NUM = "phone_num";
    public static final String IMAGE_CODE = "image_code";
    public static final String IMAGE_CODE_ID = "image_code_id";

    private TextView mNextText;
    private EditText mPhoneEdit;
    private EditText mImageEdit;
    /**
     * Holds the last captcha whose response had errCode "0". It is null until the first such
     * response and is replaced on each refresh, so the id sent with the phone request belongs to
     * the image on screen.
     */
    private ImageCodeRep.ImageCodeData mImageCodeData;
    /**
     * Picks the exit animation used in finish(). It comes from the "out_right" extra and is true
     * when the launching intent does not set it.
     */
    private boolean mIsOutRight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step1);
        // Registering here lets RegisterStep3Activity close every screen of the flow at once with
        // removeRegisterActivities.
        ActivityManager.getInstance().addRegisterActivity(this);

        // The captcha request starts before initViews. This works because its callback looks up
        // the ImageView itself instead of using a field set there.
        getImageCode();

        initViews();
    }

    private void initViews() {
        mIsOutRight = getIntent().getBooleanExtra("out_right", true);
        mNextText = (TextView) findViewById(R.id.next);
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        mImageEdit = (EditText) findViewById(R.id.image_edit);

        // Matches the Next button to the current field contents before any typing. Selected is set
        // together with enabled so the button's look follows its state.
        if (TextUtils.isEmpty(mPhoneEdit.getText().toString()) ||
                TextUtils.isEmpty(mImageEdit.getText().toString())) {
            mNextText.setEnabled(false);
            mNextText.setSelected(false);
        } else {
            mNextText.setEnabled(true);
            mNextText.setSelected(true);
        }

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is this field's new text, and the other field is read directly. Next turns on
                // only when both are non-empty: for example, phone "138" with an empty captcha
                // keeps it off.
                if (TextUtils.isEmpty(s.toString()) ||
                        TextUtils.isEmpty(mImageEdit.getText().toString())) {
                    mNextText.setEnabled(false);
                    mNextText.setSelected(false);
                } else {
                    mNextText.setEnabled(true);
                    mNextText.setSelected(true);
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
                // Applies the same rule as the phone watcher with the two fields swapped, so an
                // edit in either field re-evaluates both.
                if (TextUtils.isEmpty(s.toString()) ||
                        TextUtils.isEmpty(mPhoneEdit.getText().toString())) {
                    mNextText.setEnabled(false);
                    mNextText.setSelected(false);
                } else {
                    mNextText.setEnabled(true);
                    mNextText.setSelected(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        // Tapping the captcha image requests a new captcha, which replaces mImageCodeData on
        // success.
        findViewById(R.id.image_code).setOnClickListener(this);
        findViewById(R.id.register_rule).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.next:
                // getPhoneCode reads mImageCodeData.id, so it must not run before a captcha has
                // loaded. The user gets a toast instead.
                if (mImageCodeData == null) {
                    PromptUtils.showToast("图形验证码有误");
                    return;
                }
                getPhoneCode();
                break;

            case R.id.image_code:
                getImageCode();
                break;

            case R.id.register_rule:
                // Opens the user agreement in WebViewActivity, passing the page title and address
                // as the "title" and "url" extras.
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("title", "示例应用用户使用协议")
                        .putExtra("url", "https://api.sample-clinic.example/site/agreement?format_=1&type=1"));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    private void getImageCode() {
        ApiImp.getInstance().getImageCode(new OnImageCodeListener() {
            @Override
            public void onImageCodeSuccess(ImageCodeRep imageCodeRep) {
                // Only errCode "0" replaces the stored captcha. Any other code keeps the previous
                // image and data and shows no message.
                if (imageCodeRep.errCode.equals("0")) {
                    mImageCodeData = imageCodeRep.data;
                    ImageView imageView = (ImageView) findViewById(R.id.image_code);
                    // The code field carries the image as a Base64 string, which FileUtil decodes
                    // into the bitmap shown.
                    imageView.setImageBitmap(FileUtil.base64ToBitmap(mImageCodeData.code));
                }
            }

            @Override
            public void onApiFailed(Throwable e) {
                PromptUtils.showToast("获取图形验证码失败");
            }
        });
    }

    private void getPhoneCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", mPhoneEdit.getText().toString());
        params.put("image_code", mImageEdit.getText().toString());
        params.put("image_code_id", mImageCodeData.id);
        // type is 2 for this first request. RegisterStep2Activity sends 1 when it asks for the
        // code again.
        params.put("type", 2);
        params.put("client_id", 3);

        ApiManager.getApiService().getPhoneCode(params).compose(new RxTransformer<>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep baseRep) {
                        PromptUtils.showToast(baseRep.errMsg);
                        // Both fields are read again when the callback runs, so edits made while
                        // the request was in flight are what step 2 receives.
                        startActivity(new Intent(RegisterStep1Activity.this, RegisterStep2Activity.class)
                                .putExtra(PHONE_NUM, mPhoneEdit.getText().toString())
                                .putExtra(IMAGE_CODE, mImageEdit.getText().toString())
                                .putExtra(IMAGE_CODE_ID, mImageCodeData.id));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    @Override
    public void finish() {
        // The exit animation is applied after super.finish(): 0 for the screen revealed below, and
        // a slide to the right or to the bottom depending on mIsOutRight.
        super.finish();
        if (mIsOutRight) {
            overridePendingTransition(0, R.anim.out_right);
        } else {
            overridePendingTransition(0, R.anim.out_bottom);
        }
    }
}
