/*
 * Lets the user rate a consultation with stars and text, or view a rating already given. The
 * "is_review" extra picks the mode in initViews: "2" hides the input and submit button, locks the
 * stars and loads the saved review, while any other value leaves the form editable. Submitting
 * needs at least one star and posts type, id, score and content. On success it notifies watchers
 * under IssueKey.REFRESH_ORDER with the id and closes the screen.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.EvaluationNewRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.view.DoctorStarLevelView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 评论界面
 */

public class EvaluationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * mId and mType go out as "id" and "type" on both the load and the submit; mIsReview picks the
     * mode and must be present, because equals is called on it.
     */
    private String mId, mIsReview, mType;
    private DoctorStarLevelView mStarView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        if (mTitleView != null) {
            mTitleView.setTitle("评价");
        }
        mId = getIntent().getStringExtra("id");
        mType = getIntent().getStringExtra("type");
        //是否已评价 2：已评价
        mIsReview = getIntent().getStringExtra("is_review");
        initViews();
    }

    private void initViews() {
        mStarView = (DoctorStarLevelView) findViewById(R.id.star_layout);
        // In the review mode the stars are set read-only and are then filled from the server
        // instead of by the user.
        if (mIsReview.equals("2")) {
            findViewById(R.id.save).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.review).setVisibility(View.VISIBLE);
            mStarView.setCanSet(false);
            getEvaluation();
        } else {
            findViewById(R.id.save).setVisibility(View.VISIBLE);
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            findViewById(R.id.review).setVisibility(View.GONE);
            mStarView.setCanSet(true);
        }
        // The listener is set in both modes, but in the review mode the save button is hidden.
        findViewById(R.id.save).setOnClickListener(this);
    }

    /**
     * 获取已评论的信息
     */
    @SuppressWarnings("unchecked")
    private void getEvaluation() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", mType);
        map.put("id", mId);
        ApiManager.getApiService().getEvaluation(UserManager.getHeadAccessToken(), map)
                .compose(ApiTransformer.create())
                .subscribe(new ApiSubscriber<EvaluationNewRep>() {
                    @Override
                    public void onFailed(Throwable e) {

                    }

                    @Override
                    public void onSuccess(EvaluationNewRep rep) {
                        // The stored score string is parsed as a whole number of stars, e.g. "4"
                        // lights four stars.
                        mStarView.setStarLevel(Integer.parseInt(rep.data.score));
                        ((TextView) findViewById(R.id.review)).setText(rep.data.content);
                    }
                });
    }

    /**
     * 评价本次诊疗
     */
    private void evaluation() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", mType);
        map.put("id", mId);
        map.put("score", mStarView.getCount());//星级分
        map.put("content", ((EditText) findViewById(R.id.content)).getText().toString());//评论
        // A plain Subscriber handles the response itself: a non-"0" errCode shows the server's
        // errMsg and keeps the screen open, while a request error shows a retry toast.
        ApiManager.getApiService().evaluation(UserManager.getHeadAccessToken(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("评价提交失败，请重试");
                    }

                    @Override
                    public void onNext(BaseRep rep) {
                        if (!rep.errCode.equals("0")) {
                            PromptUtils.showToast(rep.errMsg);
                            return;
                        }
                        // Watchers registered for REFRESH_ORDER get the rated id before the screen
                        // closes.
                        WatchedImp.getInstance().notifyWatchers(IssueKey.REFRESH_ORDER, mId);
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save: {
                // A rating of zero stars is refused here, before any request is sent.
                if (mStarView.getCount() == 0) {
                    PromptUtils.showToast("评价至少一颗星");
                    return;
                }
                evaluation();
                break;
            }
        }
    }
}
