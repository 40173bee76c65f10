/*
 * Offers two support buttons: one fetches session credentials from the app's API and opens a Udesk
 * chat with them, the other only shows a toast. The credentials must arrive before UdeskSDKManager
 * is initialised, and that in turn comes before the customer is set and the chat is entered.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.udesk.UdeskSDKManager;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;

public class KefuOnlineActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kefu_online);

        if (mTitleView != null) {
            mTitleView.setTitle("在线客服");
        }

        findViewById(R.id.app_kefu).setOnClickListener(this);
        findViewById(R.id.supplier_kefu).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_kefu:
                initUdesk();
                break;
            case R.id.supplier_kefu:
                PromptUtils.showToast("第三方供应商客服");
                break;
        }
    }

    private void initUdesk() {
        // The request carries only the access token and an empty parameter map.
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), new HashMap<>())
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {
                        // init takes the uuid, sign and timestamp from the response, and the
                        // signed-in user's id and name are set before entering the chat.
                        UdeskSDKManager.getInstance().init(KefuOnlineActivity.this,
                                initUdeskRep.data.uuid, initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().entryChat(KefuOnlineActivity.this, "xitong");
                    }

                    // A failure is dropped: no prompt is shown and the screen stays as it was.
                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    @Override
    public void finish() {
        super.finish();

        // Applied after super.finish, so the closing screen slides out to the right with no enter
        // animation for the screen below.
        overridePendingTransition(0, R.anim.out_right);
    }
}
