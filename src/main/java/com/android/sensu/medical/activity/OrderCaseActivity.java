/*
 * Lets the user add medical-record photos for the order given by the order_id extra, upload each
 * one, and then submit all their URLs. Photos arriving through the TakePhoto callbacks add their
 * compressed paths to mPathList, which the grid adapter shows. Saving clears mUrlList and starts
 * one upload per path. Each successful upload appends its URL, and when the URL count reaches the
 * path count the URLs are packed into one JSON object and posted. A successful post notifies
 * watchers of FRESH_ORDER_CASE and closes the screen.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderCaseAdapter;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnFileUploadListener;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;
import com.google.gson.JsonObject;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderCaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local paths of the chosen photos in the order taken, shared with the adapter through
     * setPathList.
     */
    private List<String> mPathList = new ArrayList<>();
    /**
     * URLs appended as each upload reply arrives. Their count is compared with mPathList to decide
     * when to post.
     */
    private List<String> mUrlList = new ArrayList<>();
    private OrderCaseAdapter mOrderCaseAdapter;
    private String mOrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_case);

        if (mTitleView != null)
            mTitleView.setTitle("添加病历");

        initViews();
    }

    private void initViews() {

        mOrderId = getIntent().getStringExtra("order_id");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5, 10, false));
        recyclerView.setAdapter(mOrderCaseAdapter = new OrderCaseAdapter(this, 100, getTakePhoto()));

        findViewById(R.id.save).setOnClickListener(this);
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

        // Only the first image of each result is kept.
        mPathList.add(result.getImages().get(0).getCompressPath());
        mOrderCaseAdapter.setPathList(mPathList);
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.save) {

            // Saving with no photos stops here with a prompt, before any dialog opens or any
            // upload starts.
            if (mPathList.size() == 0) {
                PromptUtils.showToast("请添加病历");
                return;
            }

            // Cleared so a second save counts from zero; otherwise URLs left from an earlier
            // attempt would reach the path count early.
            mUrlList.clear();
            for (String path : mPathList) {
                // Each path gets its own upload and its own progress-dialog call, and the uploads
                // are started one after another without waiting for each other.
                uploadPic(path);
            }
        }
    }

    private void uploadPic(final String path) {

        PromptUtils.showProgressDialog(this, "上传中...");
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {

                ApiImp.getInstance().uploadFile(path, "2",
                        new OnFileUploadListener() {
                            @Override
                            public void onFileUpload(FileUploadRep response) {

                                // On an error reply the dialog closes and the server message is
                                // shown. The URL is not added, so the count never reaches
                                // mPathList.size and nothing is posted for this save.
                                if (!response.errCode.equals("0")) {
                                    PromptUtils.dismissProgressDialog();
                                    PromptUtils.showToast(response.errMsg);
                                    return;
                                }

                                mUrlList.add(response.data.url);

                                // submit once every selected image has been uploaded
                                if (mUrlList.size() == mPathList.size()) {

                                    JsonObject imagesJson = new JsonObject();

                                    // Keys are 病历 followed by the zero-based index. For example,
                                    // three URLs give keys 病历0, 病历1 and 病历2, each mapped to its
                                    // URL, and toString turns the object into the images string.
                                    for (int i = 0; i < mUrlList.size(); i++) {
                                        imagesJson.addProperty("病历" + i, mUrlList.get(i));
                                    }

                                    postOrderCase(imagesJson.toString());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends the order id with the JSON string of image URLs. It runs once per save, after the last
     * upload succeeds.
     */
    private void postOrderCase(final String images) {

        final Map<String, Object> params = new HashMap<>();
        params.put("order_id", mOrderId);
        params.put("images", images);

        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {

                ApiManager.getApiService().postOrderCase(UserManager.getHeadAccessToken(), params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A request error closes the dialog and shows a fixed failure
                                // toast. The screen stays open, so the user can save again.
                                PromptUtils.dismissProgressDialog();
                                PromptUtils.showToast("保存失败");
                            }

                            @Override
                            public void onNext(BaseRep baseRep) {

                                // The dialog is closed and the server message shown for every
                                // reply. Only errCode "0" goes on to notify watchers and close the
                                // screen.
                                PromptUtils.dismissProgressDialog();
                                PromptUtils.showToast(baseRep.errMsg);

                                if (!baseRep.errCode.equals("0"))
                                    return;

                                // Watchers of FRESH_ORDER_CASE are notified with an empty string
                                // before this screen finishes.
                                WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_ORDER_CASE, "");
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }
}
