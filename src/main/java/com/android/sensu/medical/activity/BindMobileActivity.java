/*
 * Binds a phone number to a third-party login whose profile (openid, unionid, name, location,
 * gender) arrives in Intent extras. An image captcha is fetched on open and whenever its image is
 * tapped. Its data is kept in mImageCodeData and must exist before an SMS code can be requested or
 * the bind sent; without it, those taps only fetch a captcha. A successful SMS request starts a
 * 60-second countdown driven by messages through SoftReferenceHandler into handleMessage. The
 * confirm button is enabled only while all three fields have text, rechecked by a watcher on each
 * field. A successful bind stores the user, tells watchers to refresh user info, sets the push
 * alias, closes the login activities and finishes.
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

import cn.jpush.android.api.JPushInterface;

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
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.OnImageCodeListener;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener, SoftReferenceHandler.MsgCallback {

    private SoftReferenceHandler mSoftReferenceHandler;
    /**
     * Message what-code for one countdown tick.
     */
    public static final int UPDATE_TIME = 1;
    /**
     * Seconds left on the countdown; set to 60 in startUpdateTime and decremented once per tick.
     */
    private int mSurplusTime = 60;
    private TextView mGetCode;
    private EditText mEditMobile;
    private EditText mEditMobileCode;
    private EditText mEditImageCode;

    /**
     * Latest accepted captcha; its id must go with the typed captcha answer, so while it is null
     * SMS and bind taps only refetch.
     */
    private ImageCodeRep.ImageCodeData mImageCodeData;

    private String mOpenId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);

        if (mTitleView != null){
            mTitleView.setTitle("绑定手机");
        }

        mOpenId = getIntent().getStringExtra("openid");

        // The captcha callback finds its ImageView by id rather than through fields, so it doesn't
        // depend on initViews having run.
        getImageCode();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending tick so the countdown can't update views after the activity is
        // destroyed.
        mSoftReferenceHandler.removeMessages(UPDATE_TIME);
        super.onDestroy();
    }

    private void initViews(){
        // Must exist before any countdown starts; its messages are delivered to handleMessage.
        mSoftReferenceHandler = new SoftReferenceHandler(this);
        mEditMobile = (EditText) findViewById(R.id.edit_mobile);
        mEditMobileCode = (EditText) findViewById(R.id.edit_phone_code);
        mEditImageCode = (EditText) findViewById(R.id.edit_image_code);
        mGetCode = (TextView) findViewById(R.id.get_code);

        // Starting state: disabled unless all three fields already contain text.
        if (TextUtils.isEmpty(mEditImageCode.getText().toString()) || TextUtils.isEmpty(mEditMobile.getText().toString())
                || TextUtils.isEmpty(mEditMobileCode.getText().toString())){
            findViewById(R.id.ok).setEnabled(false);
            findViewById(R.id.ok).setSelected(false);
        } else {
            findViewById(R.id.ok).setEnabled(true);
            findViewById(R.id.ok).setSelected(true);
        }

        mEditMobile.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same all-three-non-empty rule in each watcher; the field being edited is read
                // from s and the other two from their views.
                if (TextUtils.isEmpty(mEditImageCode.getText().toString()) || TextUtils.isEmpty(s.toString())
                        || TextUtils.isEmpty(mEditMobileCode.getText().toString())){
                    findViewById(R.id.ok).setEnabled(false);
                    findViewById(R.id.ok).setSelected(false);
                } else {
                    findViewById(R.id.ok).setEnabled(true);
                    findViewById(R.id.ok).setSelected(true);
                }
            }
            @Override public void afterTextChanged(Editable s) {
            }
        });
        mEditMobileCode.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(mEditImageCode.getText().toString()) || TextUtils.isEmpty(mEditMobile.getText().toString())
                        || TextUtils.isEmpty(s.toString())){
                    findViewById(R.id.ok).setEnabled(false);
                    findViewById(R.id.ok).setSelected(false);
                } else {
                    findViewById(R.id.ok).setEnabled(true);
                    findViewById(R.id.ok).setSelected(true);
                }
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });
        mEditImageCode.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mEditMobile.getText().toString())
                        || TextUtils.isEmpty(mEditMobileCode.getText().toString())){
                    findViewById(R.id.ok).setEnabled(false);
                    findViewById(R.id.ok).setSelected(false);
                } else {
                    findViewById(R.id.ok).setEnabled(true);
                    findViewById(R.id.ok).setSelected(true);
                }
            }
            @Override public void afterTextChanged(Editable s) {
            }
        });
        // Tapping the captcha image fetches a fresh one.
        findViewById(R.id.image_code).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.get_code).setOnClickListener(this);
    }

    /**
     * Starts the countdown: the button is disabled and shown selected until handleMessage
     * re-enables it.
     */
    private void startUpdateTime(){
        mSoftReferenceHandler.sendEmptyMessage(UPDATE_TIME);
        mSurplusTime = 60;
        mGetCode.setSelected(true);
        mGetCode.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_code:
                getPhoneCode();
                break;
            case R.id.ok:
                bindWx();
                break;
            case R.id.image_code:
                getImageCode();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (UPDATE_TIME == msg.what){
            // Example: the first tick shows "60s"; the tick that shows "1s" drops the count to 0,
            // and the next tick, a second later, re-enables the button and restores its label.
            if (mSurplusTime > 0){
                mGetCode.setText(mSurplusTime + "s");
                mSurplusTime --;
                // Each tick schedules the next one a second later; the chain ends when the count
                // reaches 0 or when onDestroy removes the message.
                mSoftReferenceHandler.sendEmptyMessageDelayed(UPDATE_TIME,1000);
            } else {
                mGetCode.setEnabled(true);
                mGetCode.setSelected(false);
                mGetCode.setText("获取验证码");
            }
        }
    }

    private void getImageCode(){

        ApiImp.getInstance().getImageCode(new OnImageCodeListener() {
            @Override
            public void onImageCodeSuccess(ImageCodeRep response) {
                // Only errCode "0" is accepted; any other code keeps the previous captcha data and
                // image. The code field holds base64 image data decoded into a bitmap.
                if (response.errCode.equals("0")){
                    mImageCodeData = response.data;
                    ((ImageView) findViewById(R.id.image_code)).setImageBitmap(FileUtil.base64ToBitmap(response.data.code));
                }
            }

            @Override
            public void onApiFailed(Throwable throwable) {
                PromptUtils.showToast("获取图形验证码失败");
            }
        });
    }

    private void getPhoneCode(){
        // The request needs the captcha id, so without one the tap only fetches a captcha.
        if (mImageCodeData == null){
            getImageCode();
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("phone",mEditMobile.getText().toString());
        map.put("image_code",mEditImageCode.getText().toString());
        map.put("image_code_id",mImageCodeData.id);
        // type and client_id are fixed values sent with every SMS request.
        map.put("type",4);
        map.put("client_id",3);

        ApiManager.getApiService().getPhoneCode(map).compose(new RxTransformer<BaseRep>()).subscribe(new ApiSubscriber<BaseRep>(){
            @Override
            public void onSuccess(BaseRep response) {
                // The server message is shown and the countdown starts only on success; on failure
                // the button stays enabled.
                PromptUtils.showToast(response.errMsg);
                startUpdateTime();
            }

            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    /**
     * Sends the phone, SMS code, captcha answer with its id and the profile extras from the
     * Intent; it returns early with a captcha refetch when no captcha is held.
     */
    private void bindWx(){
        if (mImageCodeData == null){
            getImageCode();
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("phone",mEditMobile.getText().toString());
        map.put("phone_code",mEditMobileCode.getText().toString());
        map.put("image_code",mEditImageCode.getText().toString());
        map.put("image_code_id",mImageCodeData.id);
        map.put("client_id","3");
        // Profile fields are read straight from the Intent, so a missing extra goes into the map
        // as null.
        map.put("openid",getIntent().getStringExtra("openid"));
        map.put("unionid",getIntent().getStringExtra("unionid"));
        map.put("profile_image_url",getIntent().getStringExtra("profile_image_url"));
        map.put("name",getIntent().getStringExtra("name"));
        map.put("country",getIntent().getStringExtra("country"));
        map.put("province",getIntent().getStringExtra("province"));
        map.put("city",getIntent().getStringExtra("city"));
        map.put("gender",getIntent().getStringExtra("gender"));

        ApiManager.getApiService().bindWx(map).compose(ApiTransformer.<UserRep>create())
                .subscribe(new ApiSubscriber<UserRep>() {
                    @Override
                    public void onSuccess(UserRep response) {
                        // The user is stored before watchers are notified, so they see the new
                        // user when refreshing.
                        UserManager.setUser(response);
                        WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO,"");
                        // Sets the push alias returned by the server; 0 is the sequence number
                        // argument of JPush's setAlias.
                        JPushInterface.setAlias(BindMobileActivity.this,0,response.data.alias);
                        PromptUtils.showToast("登录成功");
                        // Closes the login activities registered with ActivityManager, then this
                        // one.
                        ActivityManager.getInstance().removeLoginActivities();
                        finish();
                    }
                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

}
