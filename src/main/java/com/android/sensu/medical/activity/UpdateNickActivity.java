/*
 * Edits the user's nickname and saves it to the server. The edit box starts with the cached
 * nickname, and a text watcher keeps the save button enabled only while the text is non-empty. On
 * save, updateNick checks the network and the token, and sends the nickname. It caches the sent
 * value when errCode is "0", then tells user-info watchers to refresh and closes the screen.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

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

public class UpdateNickActivity extends BaseActivity implements View.OnClickListener {
    private EditText mNickEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick);
        if (mTitleView != null) {
            mTitleView.setTitle("昵称");
        }
        initViews();
    }

    private void initViews() {
        mNickEdit = findViewById(R.id.nick_edit);
        mNickEdit.setText(UserManager.getNickName());
        // The save button's starting state must match the prefilled text, because the watcher
        // below only fires on later edits; an empty cached nickname starts it disabled.
        if(TextUtils.isEmpty(mNickEdit.getText().toString())) {
            findViewById(R.id.save).setSelected(false);
            findViewById(R.id.save).setEnabled(false);
        } else {
            findViewById(R.id.save).setSelected(true);
            findViewById(R.id.save).setEnabled(true);
        }
        mNickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Selected and enabled change together, so the button both looks active and
                // accepts clicks only while the box holds at least one character.
                if(TextUtils.isEmpty(charSequence.toString())) {
                    findViewById(R.id.save).setSelected(false);
                    findViewById(R.id.save).setEnabled(false);
                } else {
                    findViewById(R.id.save).setSelected(true);
                    findViewById(R.id.save).setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the screen leaves with the slide-out-right animation.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Repeats the non-empty check on click, so an empty nickname is never sent even if
                // the button was left enabled.
                if(TextUtils.isEmpty(mNickEdit.getText().toString())) {
                    return;
                }
                updateNick();
                break;
        }
    }

    /**
     * Without a network, the request is never built; otherwise the map is read again in doOnNext,
     * so the cached value is exactly the text sent.
     */
    private void updateNick() {
        if (!NetworkUtils.isAvailable()) {
            PromptUtils.showToast(R.string.no_net);
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("nickname", mNickEdit.getText().toString());
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().updateUser(UserManager.getHeadAccessToken(), map)
                        .doOnNext(new Action1<BaseRep>() {
                            @Override
                            public void call(BaseRep baseRep) {
                                if(baseRep.errCode.equals("0")) {
                                    // The cached nickname is the value that was sent, stored
                                    // only when errCode is "0".
                                    UserManager.setValue("nickname", (String) map.get("nickname"));
                                }
                            }
                        })
                        .compose(new RxTransformer<BaseRep>())
                        .subscribe(new ApiSubscriber<BaseRep>() {
                            @Override
                            public void onSuccess(BaseRep baseRep) {
                                // Shows the server's message, notifies FRESH_USER_INFO watchers so
                                // other screens reload the profile, and closes this screen.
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
