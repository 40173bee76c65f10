/*
 * Lets the user pick male or female and save it to the server. Tapping an option marks its select
 * view, enables save and sets mSex; save then calls updateSex. That method checks the network and
 * the token, sends mSex, and caches it when errCode is "0". It then tells user-info watchers to
 * refresh and closes the screen.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class UpdateSexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Code sent to the server: "1" for male, "0" for female; null until one of the two options is
     * tapped.
     */
    private String mSex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_sex);
        if (mTitleView != null) {
            mTitleView.setTitle("性别");
        }
        initViews();
    }

    private void initViews() {
        // Save starts enabled only if a select view already carries the selected state from the
        // layout; otherwise it stays disabled until an option is tapped.
        if (findViewById(R.id.male_select).isSelected() || findViewById(R.id.female_select).isSelected()) {
            findViewById(R.id.save).setEnabled(true);
            findViewById(R.id.save).setSelected(true);
        } else {
            findViewById(R.id.save).setEnabled(false);
            findViewById(R.id.save).setSelected(false);
        }
        findViewById(R.id.male).setOnClickListener(this);
        findViewById(R.id.female).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the exit uses the slide-out-right animation.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.male:
                // Selecting one option clears the other, so at most one select view is marked and
                // mSex matches the one shown.
                findViewById(R.id.male_select).setSelected(true);
                findViewById(R.id.female_select).setSelected(false);
                findViewById(R.id.save).setEnabled(true);
                findViewById(R.id.save).setSelected(true);
                mSex = "1";
                break;
            case R.id.female:
                findViewById(R.id.female_select).setSelected(true);
                findViewById(R.id.male_select).setSelected(false);
                findViewById(R.id.save).setEnabled(true);
                findViewById(R.id.save).setSelected(true);
                mSex = "0";
                break;
            case R.id.save:
                updateSex();
                break;
        }
    }

    /**
     * Sends the current mSex only after the network check passes and ParamsManger.checkToken calls
     * back.
     */
    private void updateSex() {
        if (!NetworkUtils.isAvailable()) {
            PromptUtils.showToast(R.string.no_net);
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("sex", mSex);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().updateUser(UserManager.getHeadAccessToken(), map)
                        .doOnNext(new Action1<BaseRep>() {
                            @Override
                            public void call(BaseRep baseRep) {
                                // The cached sex is the value that was sent, written only when
                                // errCode is "0".
                                if(baseRep.errCode.equals("0")) {
                                    UserManager.setValue("sex", (String) map.get("sex"));
                                }
                            }
                        })
                        .compose(new RxTransformer<BaseRep>())
                        .subscribe(new ApiSubscriber<BaseRep>() {
                            @Override
                            public void onSuccess(BaseRep baseRep) {
                                // Shows the server's message, signals FRESH_USER_INFO so watchers
                                // refresh the profile, and closes the screen.
                                PromptUtils.showToast(baseRep.errMsg);
                                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_USER_INFO,"");
                                finish();
                            }

                            @Override
                            public void onFailed(Throwable throwable) {

                            }
                        });
            }
        });
    }
}
