/*
 * Shows the doctor's advice and the patient's symptom description for one order, loaded once in
 * onCreate by the "order_id" intent extra. On failure both text views keep their layout contents.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.SuggestRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;

/**
 * 咨询建议
 */

public class DoctorSuggestActivity extends BaseActivity {

    private String mOrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_suggest);
        // The title view is guarded because it can be null.
        if (mTitleView != null) {
            mTitleView.setTitle("咨询建议");
        }
        mOrderId = getIntent().getStringExtra("order_id");
        getAdvice();
    }

    @SuppressWarnings("unchecked")
    private void getAdvice() {
        // ApiTransformer.create() is used here without a type argument, which is why the unchecked
        // warning is suppressed on this method.
        ApiManager.getApiService().v2_reservationAdvice(UserManager.getHeadAccessToken(), mOrderId)
                .compose(ApiTransformer.create())
                .subscribe(new ApiSubscriber<SuggestRep>() {
                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void onSuccess(SuggestRep rep) {
                        ((TextView) findViewById(R.id.suggest)).setText(rep.data.advice);
                        ((TextView) findViewById(R.id.desc)).setText(rep.data.symptoms);
                    }
                });
    }
}
