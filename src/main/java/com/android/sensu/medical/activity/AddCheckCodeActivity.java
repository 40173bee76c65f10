/*
 * Adds or edits a barcode record attached to an order. The order id comes from the "order_id"
 * extra, and an optional existing record from the "data" extra prefills name, phone and code. Save
 * requires all three to be non-empty, then posts them with the order id and the record id. On
 * success it shows the server message and closes.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.CheckCodeListRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

public class AddCheckCodeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Order the barcode belongs to; sent unchanged as "order_id".
     */
    private String mOrderId;

    /**
     * Record being edited; null when adding, in which case "code_id" is sent as an empty string.
     */
    private CheckCodeListRep.CheckCodeListData mCheckCodeListData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_check_code);
        if (mTitleView != null) mTitleView.setTitle("添加送检条码");
        mOrderId = getIntent().getStringExtra("order_id");
        mCheckCodeListData = (CheckCodeListRep.CheckCodeListData) getIntent().getSerializableExtra("data");
        if (mCheckCodeListData != null) {
            ((EditText) findViewById(R.id.name_edit)).setText(mCheckCodeListData.name);
            ((EditText) findViewById(R.id.mobile_edit)).setText(mCheckCodeListData.phone);
            ((EditText) findViewById(R.id.code_edit)).setText(mCheckCodeListData.code);
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            // Fields are looked up with findViewById on every read, because this screen keeps no
            // references to its EditTexts.
            if (TextUtils.isEmpty(((EditText) findViewById(R.id.name_edit)).getText().toString()) ||
                    TextUtils.isEmpty(((EditText) findViewById(R.id.mobile_edit)).getText().toString()) ||
                    TextUtils.isEmpty(((EditText) findViewById(R.id.code_edit)).getText().toString())) {
                PromptUtils.showToast("请输入完整信息");
                return;
            }
            addCheckCode();
        }
    }

    private void addCheckCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        map.put("name", ((EditText) findViewById(R.id.name_edit)).getText().toString());
        map.put("phone", ((EditText) findViewById(R.id.mobile_edit)).getText().toString());
        map.put("code", ((EditText) findViewById(R.id.code_edit)).getText().toString());
        // Uses the existing record id when one was passed in, otherwise an empty string.
        map.put("code_id", mCheckCodeListData == null ? "" : mCheckCodeListData.id);
        ApiManager.getApiService().v2_checkCode(UserManager.getHeadAccessToken(), map)
                .compose(new RxTransformer<BaseRep>())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep baseRep) {
                        // The server's errMsg is shown on success as well, before the screen
                        // closes.
                        PromptUtils.showToast(baseRep.errMsg);
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable t) {

                    }
                });
    }
}
