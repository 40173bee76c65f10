/*
 * Lets the user choose whether to add translation to a doctor appointment, then opens
 * AppointmentTimeActivity with the same doctor_id. On creation it reads the doctor id and a
 * serialized service item from the intent and asks the server for the translation offer for that
 * doctor and service type. A successful reply is kept in mTranslateRep and its cost is shown. The
 * yes button stores that reply in the InquiryDataManager singleton and the no button stores null,
 * so the choice travels through that singleton rather than through the intent extras.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ServiceRep;
import com.android.sensu.medical.response.TranslateRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NeedTranslateActivity extends BaseActivity implements View.OnClickListener {

    private ServiceRep.ServiceItem mServiceItem;
    private String mDoctorId;
    /**
     * Last successful translation reply. It stays null until the request succeeds, so a yes tap
     * before then stores null just as no does.
     */
    private TranslateRep mTranslateRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_translate);

        ActivityManager.getInstance().AddAskDoctorActivities(this);

        if (mTitleView != null)
            mTitleView.setTitle("选择翻译");

        mDoctorId = getIntent().getStringExtra("doctor_id");
        // The service_data extra must be present, because getTranslate reads its type field
        // straight away.
        mServiceItem = (ServiceRep.ServiceItem) getIntent().getSerializableExtra("service_data");

        findViewById(R.id.yes).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);

        // The request starts after both click listeners are set, so either button works before the
        // reply arrives.
        getTranslate();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.no:

                InquiryDataManager.getInstance().setTranslateRep(null);

                startActivity(new Intent(this, AppointmentTimeActivity.class)
                        .putExtra("doctor_id", mDoctorId));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);

                break;

            case R.id.yes:

                InquiryDataManager.getInstance().setTranslateRep(mTranslateRep);

                startActivity(new Intent(this, AppointmentTimeActivity.class)
                        .putExtra("doctor_id", mDoctorId));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            default:

                break;
        }
    }

    private void getTranslate() {

        final Map<String, Object> params = new HashMap<>();
        params.put("doctor_id", mDoctorId);
        params.put("type", mServiceItem.type);

        // The API call is made from checkToken's onCheckTokenApi callback rather than directly,
        // and it reads the header token from UserManager at that moment.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {

                // Network work runs on the io scheduler and results return on the main thread,
                // which the toast and findViewById calls in the callbacks need.
                ApiManager.getApiService().v2_translate(UserManager.getHeadAccessToken(), params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<TranslateRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                PromptUtils.showToast("网络异常，请稍后重试");
                            }

                            @Override
                            public void onNext(TranslateRep translateRep) {

                                // A non-zero errCode leaves both the cost text and mTranslateRep
                                // unchanged. A request error does too, with a toast.
                                if (!translateRep.errCode.equals("0"))
                                    return;

                                // The cost is shown with a yuan suffix; for example, a cost of 50
                                // reads 50元.
                                mTranslateRep = translateRep;
                                ((TextView) findViewById(R.id.cost)).setText(translateRep.data.cost + "元");
                            }
                        });
            }
        });
    }
}
