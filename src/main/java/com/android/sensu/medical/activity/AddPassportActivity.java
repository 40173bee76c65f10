/*
 * Collects passport photos for an order and uploads them. OrderCaseAdapter shows a five-column
 * grid and launches TakePhoto; each successful pick appends its compressed path. Save uploads
 * every path separately with type "2" and gathers the returned URLs. When the count of URLs equals
 * the count of paths, they are packed into a JSON array string and posted with the order id. The
 * screen then shows the server message and closes.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderCaseAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.OnFileUploadListener;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;
import com.google.gson.JsonArray;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPassportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Local compressed paths of picked photos, in pick order; takeSuccess appends to it and the
     * adapter is given this same list.
     */
    private List<String> mPathList = new ArrayList<>();

    /**
     * URLs returned by uploads in the current save; cleared when a save starts and again once all
     * have arrived.
     */
    private List<String> mUrlList = new ArrayList<>();

    private String mOrderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_passport);
        if (mTitleView != null) mTitleView.setTitle("添加护照首页");
        initViews();
    }

    private OrderCaseAdapter mOrderCaseAdapter;

    private void initViews() {
        mOrderId = getIntent().getStringExtra("order_id");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5, 10, false));
        // The adapter receives the TakePhoto instance, so picks it starts come back through
        // takeSuccess here.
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
        String path = result.getImages().get(0).getCompressPath();
        mPathList.add(path);
        // Passes the updated list back to the adapter so the grid shows the new photo.
        mOrderCaseAdapter.setPathList(mPathList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save) {
            // At least one photo is required before anything is uploaded.
            if (mPathList.size() == 0) {
                PromptUtils.showToast("请添加护照");
                return;
            }
            // Cleared first so the completion check only counts URLs from this save.
            mUrlList.clear();
            for (String path : mPathList) {
                // All uploads start at once, one per path, and each runs its own token check.
                uploadPic(path);
            }
        }
    }

    private void uploadPic(final String path) {
        // A progress dialog is requested once per path.
        PromptUtils.showProgressDialog(this, "上传中...");
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiImp.getInstance().uploadFile(path, "2", new OnFileUploadListener() {
                    @Override
                    public void onFileUpload(FileUploadRep fileUploadRep) {
                        // errCode "0" means success here; any other code dismisses the dialog and
                        // shows the message. That photo then adds no URL, so the count never
                        // reaches the total and uploadPassport is not called.
                        if (!fileUploadRep.errCode.equals("0")) {
                            PromptUtils.dismissProgressDialog();
                            PromptUtils.showToast(fileUploadRep.errMsg);
                            return;
                        }
                        mUrlList.add(fileUploadRep.data.url);
                        // With three paths, the third successful response brings the size to three
                        // and triggers the submit; URLs are added in the order the responses
                        // arrive.
                        if (mUrlList.size() == mPathList.size()) {
                            JsonArray jsonArray = new JsonArray();
                            for (int i = 0; i < mUrlList.size(); i++) {
                                jsonArray.add(mUrlList.get(i));
                            }
                            // Cleared before posting, so a later save starts from an empty list.
                            mUrlList.clear();
                            uploadPassport(jsonArray.toString());
                        }
                    }
                });
            }
        });
    }

    private void uploadPassport(String photos) {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        // Photos are sent as the JSON array string built above, for example ["u1","u2"].
        map.put("photos", photos);
        ApiManager.getApiService().orderPassport(UserManager.getHeadAccessToken(), map)
                .compose(ApiTransformer.<BaseRep>create())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep baseRep) {
                        // Shows the server's message after a successful submit, then closes the
                        // screen.
                        PromptUtils.showToast(baseRep.errMsg);
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable t) {

                    }
                });
    }
}
