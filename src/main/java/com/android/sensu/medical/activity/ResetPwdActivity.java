/*
 * Final step of a password reset. The user types a new password and a confirmation, and these are
 * submitted with the phone number and verification codes passed in by the previous screen. The
 * submit button is enabled and selected only while both fields have text. That check runs once in
 * onCreate and again from a watcher on each field. A successful reset returns to LoginActivity; a
 * failure leaves this screen as it was.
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

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        if (mTitleView != null) {
            mTitleView.setTitle("重置密码");
        }
        // Sets the starting state before any typing; with both fields empty on a fresh start,
        // submit begins disabled.
        if (TextUtils.isEmpty(((EditText) findViewById(R.id.new_pwd_edit)).getText().toString()) || TextUtils.isEmpty(((EditText) findViewById(R.id.con_pwd_edit)).getText()
                .toString())) {
            findViewById(R.id.submit).setSelected(false);
            findViewById(R.id.submit).setEnabled(false);
        } else {
            findViewById(R.id.submit).setSelected(true);
            findViewById(R.id.submit).setEnabled(true);
        }
        ((EditText) findViewById(R.id.new_pwd_edit)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            // s holds this field's new text, but the other field must be read from its view,
            // because each watcher only sees its own edits. For example, typing "a" here while the
            // confirmation is empty keeps submit disabled.
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(((EditText) findViewById(R.id.con_pwd_edit)).getText().toString())) {
                    findViewById(R.id.submit).setSelected(false);
                    findViewById(R.id.submit).setEnabled(false);
                } else {
                    findViewById(R.id.submit).setSelected(true);
                    findViewById(R.id.submit).setEnabled(true);
                }
            }

            @Override public void afterTextChanged(final Editable s) {

            }
        });
        ((EditText) findViewById(R.id.con_pwd_edit)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            // Mirror of the watcher above with the two fields swapped, so an edit in either one
            // re-checks both.
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(((EditText) findViewById(R.id.new_pwd_edit)).getText().toString())) {
                    findViewById(R.id.submit).setSelected(false);
                    findViewById(R.id.submit).setEnabled(false);
                } else {
                    findViewById(R.id.submit).setSelected(true);
                    findViewById(R.id.submit).setEnabled(true);
                }
            }

            @Override public void afterTextChanged(final Editable s) {

            }
        });
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.submit:
                resetPwd();
                break;
            default:
                break;
        }
    }

    /**
     * Both entries are sent as typed; nothing here checks that they match, so a mismatch is left
     * to the server's response.
     */
    private void resetPwd() {
        Map<String, Object> params = new HashMap<>();
        // The phone number is read from the "mobile" extra but sent under the "phone" key; all
        // four extras must be supplied by the starting intent.
        params.put("phone", getIntent().getStringExtra("mobile"));
        params.put("phone_code", getIntent().getStringExtra("phone_code"));
        params.put("image_code", getIntent().getStringExtra("image_code"));
        params.put("image_code_id", getIntent().getStringExtra("image_code_id"));
        // Fixed client_id sent with every reset request.
        params.put("client_id", 3);
        params.put("password", ((EditText) findViewById(R.id.new_pwd_edit)).getText().toString());
        params.put("con_password", ((EditText) findViewById(R.id.con_pwd_edit)).getText().toString());
        ApiManager.getApiService().resetPwd(params).compose(new RxTransformer<>()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override public void onSuccess(final BaseRep baseRep) {
                // CLEAR_TOP with SINGLE_TOP finishes every activity above an existing
                // LoginActivity in the task, including this one, and hands the intent to that
                // instance rather than creating a new one.
                startActivity(new Intent(ResetPwdActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }

            @Override public void onFailed(final Throwable e) {

            }
        });
    }
}
