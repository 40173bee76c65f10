/*
 * Shows five star ratings and two comment fields for one order, in one of two modes chosen by the
 * "is_show" extra. In view mode the submit button is hidden and getEvaluate fills the stars and
 * comments from the server and locks the comment fields. In edit mode a tap on submit checks that
 * every star row has a rating and then addEvaluate posts the scores and comments. A successful
 * post closes the screen.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.InquiryEvaluateRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.view.EvaluateStarView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InquiryEvaluateActivity extends BaseActivity implements View.OnClickListener{

    /**
     * mStar1 and mStar2 hold the doctor service and profession scores, and mStar3 to mStar5 hold
     * the guide satisfaction, profession and timeliness scores; getEvaluate and addEvaluate both
     * depend on this mapping.
     */
    private EvaluateStarView mStar1, mStar2, mStar3, mStar4, mStar5;
    private String mOrderId;
    /**
     * Read from the "is_show" extra, which defaults to false; when true the screen only displays
     * an evaluation that already exists.
     */
    private boolean mIsShow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_evaluate);
        if (mTitleView != null) {
            mTitleView.setTitle("发表评价");
        }
        mOrderId = getIntent().getStringExtra("order_id");
        mIsShow = getIntent().getBooleanExtra("is_show", false);
        mStar1 = findViewById(R.id.star1);
        mStar2 = findViewById(R.id.star2);
        mStar3 = findViewById(R.id.star3);
        mStar4 = findViewById(R.id.star4);
        mStar5 = findViewById(R.id.star5);
        findViewById(R.id.submit).setOnClickListener(this);
        // In view mode there is nothing to submit, so the button is hidden rather than left
        // active.
        findViewById(R.id.submit).setVisibility(mIsShow ? View.GONE : View.VISIBLE);
        if (mIsShow) getEvaluate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // All five ratings must be nonzero. For example, with ratings 4, 5, 0, 3, 5 the
                // toast is shown and no request is sent. The comment fields may be left empty.
                if (mStar1.getStarCount() == 0 || mStar2.getStarCount() == 0 || mStar3.getStarCount() == 0 || mStar4.getStarCount() == 0 || mStar5.getStarCount() == 0) {
                    PromptUtils.showToast("请为服务打星");
                    return;
                } else {
                    addEvaluate();
                }
                break;
        }
    }

    private void getEvaluate() {
        // Fetches by order id with the access-token header; the work runs on the io scheduler and
        // onNext runs on the main thread, so it can touch views directly.
        ApiManager.getApiService().v2_reservationEvaluate(UserManager.getHeadAccessToken(), mOrderId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<InquiryEvaluateRep>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                PromptUtils.showToast("评价加载失败，请稍后重试");
            }

            @Override
            public void onNext(InquiryEvaluateRep inquiryEvaluateRep) {
                // An errCode of "0" means success. Scores arrive as strings and are turned into
                // star counts with Integer.parseInt.
                if (inquiryEvaluateRep.errCode.equals("0")) {
                    mStar1.setStarCount(Integer.parseInt(inquiryEvaluateRep.data.doctor_service_score));
                    mStar2.setStarCount(Integer.parseInt(inquiryEvaluateRep.data.doctor_profession_score));
                    ((EditText)findViewById(R.id.doctor_evaluate)).setText(inquiryEvaluateRep.data.doctor_comment);
                    findViewById(R.id.doctor_evaluate).setEnabled(false);
                    mStar3.setStarCount(Integer.parseInt(inquiryEvaluateRep.data.guide_satisfaction_score));
                    mStar4.setStarCount(Integer.parseInt(inquiryEvaluateRep.data.guide_profession_score));
                    mStar5.setStarCount(Integer.parseInt(inquiryEvaluateRep.data.guide_timeliness_score));
                    ((EditText)findViewById(R.id.guide_evaluate)).setText(inquiryEvaluateRep.data.guide_comment);
                    findViewById(R.id.guide_evaluate).setEnabled(false);
                } else {
                    PromptUtils.showToast(inquiryEvaluateRep.errMsg);
                }
            }
        });
    }

    /**
     * Sends the same keys that getEvaluate reads back, with scores as ints and comments taken from
     * the fields at tap time. This overload of v2_reservationEvaluate takes the map, while
     * getEvaluate's overload takes the order id.
     */
    private void addEvaluate() {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", mOrderId);
        params.put("guide_satisfaction_score", mStar3.getStarCount());
        params.put("guide_profession_score", mStar4.getStarCount());
        params.put("guide_timeliness_score", mStar5.getStarCount());
        params.put("guide_comment", ((EditText)findViewById(R.id.guide_evaluate)).getText().toString());
        params.put("doctor_service_score", mStar1.getStarCount());
        params.put("doctor_profession_score", mStar2.getStarCount());
        params.put("doctor_comment", ((EditText)findViewById(R.id.doctor_evaluate)).getText().toString());

        ApiManager.getApiService().v2_reservationEvaluate(UserManager.getHeadAccessToken(), params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseRep>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                PromptUtils.showToast("评价提交失败，请重试");
            }

            @Override
            public void onNext(BaseRep baseRep) {
                // Only an errCode of "0" closes the screen; any other code leaves the form open
                // with no message. Network errors go to onError's retry toast instead.
                if (!baseRep.errCode.equals("0")) return;
                finish();
            }
        });
    }

}
