/*
 * A settings screen that shows the cache size, app version, login state and WEIXIN binding status.
 * It offers address management, cache clearing, logout and binding, and the address and binding
 * actions send a logged-out user to LoginActivity instead. Binding runs in two steps: authListener
 * receives the authorization result and passes its openid and unionid to wxBind, which calls the
 * server and then marks the binding in UserManager and on screen. Logout clears local user data,
 * notifies the rest of the app through both the watcher and EventBus, logs out of Udesk and closes
 * the screen.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.event.Login;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.AppInfoUtils;
import com.android.sensu.medical.utils.DataCleanManager;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        if (mTitleView != null) {
            mTitleView.setTitle("设置");
        }
        initViews();

    }

    private void initViews() {
        // The cache size lookup can throw. The error is printed, and the label keeps its layout
        // text.
        try {
            ((TextView) findViewById(R.id.cache_size)).setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.version)).setText("V" + AppInfoUtils.getVersionName());
        // The logout button and bind status are shown only with a logged-in user. An is_bind_wx
        // value of "1" shows bound, and any other value shows unbound. When logged out, the status
        // label is left untouched.
        if (UserManager.isUserLogin()) {
            findViewById(R.id.login_out).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.status)).setText(UserManager.getValue("is_bind_wx").equals("1")?"已绑定":"未绑定");
        } else {
            findViewById(R.id.login_out).setVisibility(View.GONE);
        }
        findViewById(R.id.login_out).setOnClickListener(this);

        findViewById(R.id.about_layout).setOnClickListener(this);
        findViewById(R.id.clean_data_layout).setOnClickListener(this);
        findViewById(R.id.address_manager).setOnClickListener(this);
        findViewById(R.id.bind_wx_layout).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_manager:
                if (UserManager.isUserLogin()) {
                    startActivity(new Intent(this, AddressActivity.class));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;

            case R.id.login_out:
                // User data is cleared before the notifications go out, so listeners that read
                // UserManager see the logged-out state.
                UserManager.clearUserData();
                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO, "");

                UdeskSDKManager.getInstance().logout();
                EventBus.getDefault().post(new Login());
                finish();
                break;

            case R.id.clean_data_layout:
                // Recomputes the size after clearing, so the label shows what remains.
                DataCleanManager.clearAllCache(this);
                try {
                    ((TextView) findViewById(R.id.cache_size)).setText(DataCleanManager.getTotalCacheSize(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.bind_wx_layout:
                if (UserManager.isUserLogin()) {
                    // An already bound user gets no action. Otherwise UMShareAPI requests the
                    // WEIXIN platform's user info and reports back to authListener.
                    if(!UserManager.getValue("is_bind_wx").equals("1")){
                        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
        }


    }

    /**
     * Callbacks for the WEIXIN authorization. Only onComplete continues the binding; the others
     * just show a toast.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            PromptUtils.showToast("授权成功");
            // The openid and unionid from the returned map go to the server, and a key missing
            // from the map passes null.
            wxBind(data.get("openid"),data.get("unionid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            PromptUtils.showToast("失败");

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            PromptUtils.showToast("取消了");
        }
    };


    private void wxBind(String openId,String unionId){
        ApiManager.getApiService().wxBind(UserManager.getHeadAccessToken(),openId,unionId)
                .compose(ApiTransformer.<BaseRep>create()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override
            public void onSuccess(BaseRep baseRep) {
                // Shows the server's message, then stores is_bind_wx as "1" so later visits and
                // the bind tap treat the account as bound. A failed request changes nothing.
                PromptUtils.showToast(baseRep.errMsg);
                UserManager.setValue("is_bind_wx","1");
                ((TextView)findViewById(R.id.status)).setText("已绑定");
            }

            @Override
            public void onFailed(Throwable t) {

            }
        });
    }

}
