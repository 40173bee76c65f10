/*
 * Lets the user rate an order on four star bars, write a comment and attach photos, then submits
 * all of it; when the server already holds an evaluation for the order, the same screen shows it
 * read-only instead. initViews reads the ids from the intent, sets up the stars and a five-column
 * photo grid, then asks the server for any existing evaluation. Photos picked through the
 * take-photo callbacks collect as local paths in mPathList. On submit each path is uploaded, the
 * returned URLs collect in mUrlList, and once every path has a URL they are sent as a JSON string
 * together with the scores in orderComment.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderCommentAdapter;
import com.android.sensu.medical.manager.CustomGridLayoutManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.EvaluationRep;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnFileUploadListener;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.CommentStarView;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;
import com.google.gson.JsonObject;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderCommentActivity extends BaseActivity implements View.OnClickListener {
    private String mOrderId;
    private String mEvaluationId;
    private CommentStarView mStar1;
    private CommentStarView mStar2;
    //线下评分
    private CommentStarView mStar3;
    //线上评分
    private CommentStarView mStar4;

    private OrderCommentAdapter mOrderCommentAdapter;
    /**
     * Local compressed image paths in the order the user picked them; its size is the number of
     * uploads a submit waits for.
     */
    private List<String> mPathList = new ArrayList<>();
    /**
     * Server URLs from successful uploads, in the order the uploads answer; the submit request is
     * only sent when this list reaches the size of mPathList.
     */
    private List<String> mUrlList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        if (null != mTitleView) {
            mTitleView.setTitle("评价");
        }
        initViews();
    }

    private void initViews() {
        mOrderId = getIntent().getStringExtra("order_id");
        mEvaluationId = getIntent().getStringExtra("evaluation_id");
        mStar1 = (CommentStarView) findViewById(R.id.star1);
        mStar2 = (CommentStarView) findViewById(R.id.star2);
        mStar3 = (CommentStarView) findViewById(R.id.star3);
        mStar4 = (CommentStarView) findViewById(R.id.star4);
        mStar1.setStarCount(5);
        mStar2.setStarCount(5);
        mStar3.setStarCount(5);
        mStar4.setStarCount(5);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Five columns, with scrolling turned off so the grid does not scroll on its own.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(this, 5);
        gridLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The first argument matches the layout manager's five columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5, 20, false));
        // The adapter is given the activity's TakePhoto helper; picked images come back through
        // takeSuccess below.
        mOrderCommentAdapter = new OrderCommentAdapter(this, 100, getTakePhoto());
        recyclerView.setAdapter(mOrderCommentAdapter);
        findViewById(R.id.submit).setOnClickListener(this);

        // Called last so that its callback can overwrite the star counts and adapter contents set
        // up above.
        getEvaluation();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Each of the four bars needs at least one star; the first empty bar stops the
                // submit with the same toast.
                if (mStar1.getStarCount() == 0) {
                    PromptUtils.showToast("请为服务打星");
                    return;
                }
                if (mStar2.getStarCount() == 0) {
                    PromptUtils.showToast("请为服务打星");
                    return;
                }
                if (mStar3.getStarCount() == 0) {
                    PromptUtils.showToast("请为服务打星");
                    return;
                }
                if (mStar4.getStarCount() == 0) {
                    PromptUtils.showToast("请为服务打星");
                    return;
                }

                // With no photos the evaluation is sent at once with an empty photos value.
                if (mPathList.size() == 0) {
                    orderComment("");
                } else {
                    // Start fresh so a retry after a failed upload doesn't mix in old URLs
                    mUrlList.clear();
                    // Every path starts its own upload; whichever upload callback brings mUrlList
                    // up to the full count sends the evaluation.
                    for (String path : mPathList) {
                        uploadPic(path);
                    }
                }
                break;
        }
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first image of the result is used, by its compressed path, and the adapter is
        // handed the same list object.
        mPathList.add(result.getImages().get(0).getCompressPath());
        mOrderCommentAdapter.setPathList(mPathList);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; the closing screen slides out to the right.
        overridePendingTransition(0, R.anim.out_right);
    }

    private void uploadPic(final String path) {
        // The dialog stays up until the submit answers or an upload fails.
        PromptUtils.showProgressDialog(this, "上传中...");
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiImp.getInstance().uploadFile(path, "0", new OnFileUploadListener() {
                    @Override
                    public void onFileUpload(FileUploadRep fileUploadRep) {
                        // An errCode of "0" means the upload succeeded and data.url holds the
                        // file's address.
                        if (fileUploadRep.errCode.equals("0")) {
                            mUrlList.add(fileUploadRep.data.url);
                            // Example with three paths: the first two successes leave mUrlList at
                            // sizes 1 and 2 and do nothing more; the third makes 3 equal 3 and
                            // builds an object whose keys are the fixed prefix followed by 0, 1
                            // and 2.
                            if (mUrlList.size() == mPathList.size()) {
                                JsonObject jsonObject = new JsonObject();
                                for (int i = 0; i < mUrlList.size(); i++) {
                                    jsonObject.addProperty("评价图片" + i, mUrlList.get(i));
                                }

                                orderComment(jsonObject.toString());
                            }
                        } else {
                            // A failed upload leaves mUrlList short of the path count, so no
                            // submit is sent from this round; tapping submit again starts every
                            // upload over.
                            PromptUtils.dismissProgressDialog();
                            PromptUtils.showToast(fileUploadRep.errMsg);
                        }
                    }
                });
            }
        });
    }

    private void orderComment(final String photo) {
        // Scores are the current star counts; photos is either empty or the JSON string of URLs
        // built in uploadPic.
        final Map<String, Object> param = new HashMap<>();
        param.put("order_id", mOrderId);
        param.put("goods_score", mStar1.getStarCount());
        param.put("hospital_score", mStar2.getStarCount());
        param.put("offline_score", mStar3.getStarCount());
        param.put("online_score", mStar4.getStarCount());
        param.put("comment", ((EditText) findViewById(R.id.comment)).getText().toString());
        param.put("photos", photo);

        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // The request runs on the io scheduler and its answer is delivered on the main
                // thread, so the callbacks can touch the views and dialog.
                ApiManager.getApiService().orderEvaluation(UserManager.getHeadAccessToken(), param)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                PromptUtils.dismissProgressDialog();
                                PromptUtils.showToast("评价提交失败，请重试");
                            }

                            @Override
                            public void onNext(BaseRep o) {
                                PromptUtils.dismissProgressDialog();
                                // The server message is shown in both cases, but only errCode "0"
                                // closes the screen.
                                PromptUtils.showToast(o.errMsg);
                                if (o.errCode.equals("0")) {
                                    finish();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Unlike the submit path, this request is not wrapped in a token check.
     */
    private void getEvaluation() {
        ApiManager.getApiService().getEvaluation(UserManager.getHeadAccessToken(), mOrderId)
                .compose(new RxTransformer<EvaluationRep>())
                .subscribe(new ApiSubscriber<EvaluationRep>() {
                    @Override
                    public void onSuccess(EvaluationRep evaluationRep) {
                        // Status "1" is taken as an existing evaluation: it is shown and the form
                        // is locked; any other status leaves the form editable.
                        if (evaluationRep.data.status.equals("1")) {
                            // Scores arrive as strings; parseInt throws NumberFormatException if
                            // one is not a decimal integer.
                            mStar1.setStarCount(Integer.parseInt(evaluationRep.data.evaluation.goods_score));
                            mStar2.setStarCount(Integer.parseInt(evaluationRep.data.evaluation.hospital_score));
                            mStar3.setStarCount(Integer.parseInt(evaluationRep.data.evaluation.offline_score));
                            mStar4.setStarCount(Integer.parseInt(evaluationRep.data.evaluation.online_score));
                            ((EditText)findViewById(R.id.comment)).setText(evaluationRep.data.evaluation.comment);
                            // Hiding submit and disabling the comment box makes the shown
                            // evaluation read-only.
                            findViewById(R.id.submit).setVisibility(View.GONE);
                            ((EditText)findViewById(R.id.comment)).setEnabled(false);

                            // The adapter shows exactly the stored photos, with deleting turned
                            // off, using the server's photo list in place of local paths.
                            mOrderCommentAdapter.setTotalCount(evaluationRep.data.photos.size());
                            mOrderCommentAdapter.setIsPhotoDel(false);
                            mOrderCommentAdapter.setPathList(evaluationRep.data.photos);
                        } else {
                            findViewById(R.id.submit).setVisibility(View.VISIBLE);
                        }
                    }

                    // Failures are ignored, so the screen stays as initViews left it.
                    @Override
                    public void onFailed(Throwable error) {
                    }
                });
    }
}
