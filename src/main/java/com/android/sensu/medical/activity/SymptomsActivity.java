/*
 * Collects a patient's name, sex, age, symptom text and optional photos, then submits them as a
 * doctor inquiry and opens the appointment-time screen. onCreate builds a three-column photo grid,
 * which the photo-picker callbacks fill, and a four-column grid of past entries loaded from the
 * server; tapping a past entry refills the form. On submit, each picked photo path is uploaded on
 * its own, and the returned URLs collect in mUrlList. Once that list is as long as mPathList,
 * askDoctor sends them as one JSON array string. Without photos, askDoctor runs at once with an
 * empty string, and the doctor_id extra is passed on to the next screen.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.AddPicAdapter;
import com.android.sensu.medical.adapter.SymptomsHistoryAdapter;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.CustomGridLayoutManager;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.AskDoctorRep;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.response.SymptomHistoryRep;
import com.android.sensu.medical.utils.InputMethodUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiImp;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnFileUploadListener;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.pop.SelectAgePop;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;
import com.android.sensu.medical.widget.GridSpacingItemLRDecoration;
import com.google.gson.JsonArray;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymptomsActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private AddPicAdapter mAddPicAdapter;
    private SymptomsHistoryAdapter mSymptomsHistoryAdapter;
    private SelectAgePop mSelectAgePop;
    private String mDoctorId;
    /**
     * URLs of photos uploaded during the current submit, in the order the upload callbacks arrive;
     * compared by size against mPathList to detect that every upload has finished.
     */
    private List<String> mUrlList = new ArrayList<>();
    /**
     * Compressed local paths of every photo picked so far; only ever appended to here, so each
     * submit uploads the whole list again.
     */
    private List<String> mPathList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptoms);
        ActivityManager.getInstance().AddAskDoctorActivities(this);
        if (mTitleView != null) {
            mTitleView.setTitle("预约信息");
        }
        // Not used on this screen except to be forwarded to AppointmentTimeActivity after a
        // successful inquiry.
        mDoctorId = getIntent().getStringExtra("doctor_id");
        mRecyclerView = findViewById(R.id.pic_recycler);
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(this, 3);
        customGridLayoutManager.setScrollEnabled(false);
        mRecyclerView.addItemDecoration(new GridSpacingItemLRDecoration(3, 0, 20, false));
        mRecyclerView.setLayoutManager(customGridLayoutManager);
        mRecyclerView.setAdapter(mAddPicAdapter = new AddPicAdapter(this, 3, getTakePhoto()));

        RecyclerView recyclerView = findViewById(R.id.history_recycler);
        CustomGridLayoutManager customGridLayoutManager1 = new CustomGridLayoutManager(this, 4);
        customGridLayoutManager1.setScrollEnabled(false);
        recyclerView.setLayoutManager(customGridLayoutManager1);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 30, true));
        recyclerView.setAdapter(mSymptomsHistoryAdapter = new SymptomsHistoryAdapter(this));
        mSymptomsHistoryAdapter.setOnItemClick(new SymptomsHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SymptomHistoryRep.SymptomHistoryData symptomHistoryData) {
                ((EditText)findViewById(R.id.name_edit)).setText(symptomHistoryData.name);
                ((TextView)findViewById(R.id.age)).setText(symptomHistoryData.age);
                ((EditText)findViewById(R.id.disease_desc_edit)).setText(symptomHistoryData.symptoms);
                // A history sex of "1" selects male; any other string selects female, matching
                // askDoctor sending 1 for male and 2 otherwise.
                if(symptomHistoryData.sex.equals("1")) {
                    findViewById(R.id.male).setSelected(true);
                    findViewById(R.id.female).setSelected(false);
                } else {
                    findViewById(R.id.male).setSelected(false);
                    findViewById(R.id.female).setSelected(true);
                }
            }
        });
        // Male starts selected, so the sex sent by askDoctor always has a value even if the user
        // never taps either option.
        findViewById(R.id.male).setSelected(true);
        findViewById(R.id.female).setSelected(false);

        findViewById(R.id.male).setOnClickListener(this);
        findViewById(R.id.female).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.age_layout).setOnClickListener(this);
        // History is requested once per screen creation; if the request fails, the history grid
        // stays empty.
        getSymptomsHistory();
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
        // Only the first image of each pick result is kept, and the adapter receives the whole
        // growing list rather than just the new path.
        mPathList.add(((TImage) result.getImages().get(0)).getCompressPath());
        mAddPicAdapter.setPathList(mPathList);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.male:
                findViewById(R.id.male).setSelected(true);
                findViewById(R.id.female).setSelected(false);
                break;
            case R.id.female:
                findViewById(R.id.female).setSelected(true);
                findViewById(R.id.male).setSelected(false);
                break;
            case R.id.age_layout:
                InputMethodUtils.hideSoftInput(this);
                // A new popup is built on every tap; the chosen int becomes the age text, so 35 is
                // shown and later sent as "35".
                mSelectAgePop = new SelectAgePop(this,new SelectAgePop.OnAgeSelectComplete() {
                    @Override
                    public void onAgeSelectComplete(int age) {
                        ((TextView)findViewById(R.id.age)).setText("" + age);
                        mSelectAgePop.dismiss();
                    }
                });
                mSelectAgePop.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
                break;
            case R.id.submit:
                // A user who is not logged in is sent to the login screen and the submit is
                // dropped, so they must tap submit again after logging in.
                if(!UserManager.isUserLogin()) {
                    startActivity(new Intent(this,LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                // Age, name and symptom description must all be non-empty; photos are optional and
                // sex always has a value.
                if(TextUtils.isEmpty(((TextView)findViewById(R.id.age)).getText().toString())
                        || TextUtils.isEmpty(((EditText)findViewById(R.id.name_edit)).getText().toString())
                        || TextUtils.isEmpty(((EditText)findViewById(R.id.disease_desc_edit)).getText().toString())) {
                    PromptUtils.showToast("请完善信息");
                    return;
                }
                if (mPathList.size() != 0) {
                    // Drop urls left over from an earlier attempt that did not finish
                    mUrlList.clear();
                    for(String path : mPathList) {
                        // One upload starts per path, and each call shows the progress dialog
                        // again; askDoctor is triggered from the callback that completes the set,
                        // not from this loop.
                        uploadPic(path);
                    }
                } else {
                    askDoctor("");
                }
                break;
        }
    }

    private void getSymptomsHistory() {
        ApiManager.getApiService().symptomsHistory(UserManager.getHeadAccessToken())
                .compose(new RxTransformer<>())
                .subscribe(new ApiSubscriber<SymptomHistoryRep>() {
                    @Override
                    public void onSuccess(SymptomHistoryRep symptomHistoryRep) {
                        mSymptomsHistoryAdapter.setSymptomsHistory(symptomHistoryRep);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    /**
     * Builds the inquiry form from the current views: sex is 1 when male is selected and 2
     * otherwise, age is sent as text, and images is either "" or a JSON array string such as
     * ["u1","u2"].
     */
    private void askDoctor(String images) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", ((EditText)findViewById(R.id.name_edit)).getText().toString());
        map.put("sex", findViewById(R.id.male).isSelected() ? 1 : 2);
        map.put("age", ((TextView)findViewById(R.id.age)).getText().toString());
        map.put("symptoms", ((EditText)findViewById(R.id.disease_desc_edit)).getText().toString());
        map.put("images", images);
        ApiManager.getApiService().v2_askDoctor(UserManager.getHeadAccessToken(), map)
                .compose(new RxTransformer<>())
                .subscribe(new ApiSubscriber<AskDoctorRep>() {
                    @Override
                    public void onSuccess(AskDoctorRep rep) {
                        PromptUtils.dismissProgressDialog();
                        // Clearing the URLs after success lets a later submit start counting from
                        // zero again.
                        mUrlList.clear();
                        startActivity(new Intent(SymptomsActivity.this, AppointmentTimeActivity.class)
                        .putExtra("doctor_id", mDoctorId));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                        // The server reply is kept in InquiryDataManager for use by later screens
                        // of the booking flow.
                        InquiryDataManager.getInstance().setAskDoctorRep(rep);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // On failure only the dialog is closed; the form, mUrlList and the picked
                        // photos are left as they are.
                        PromptUtils.dismissProgressDialog();
                    }
                });
    }

    /**
     * Uploads a single photo after ParamsManger.checkToken calls back, sending "0" as the upload's
     * second argument; an errCode of "0" counts as success.
     */
    private void uploadPic(final String path) {
        PromptUtils.showProgressDialog(this, "上传中...");
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiImp.getInstance().uploadFile(path, "0", new OnFileUploadListener() {
                    @Override
                    public void onFileUpload(FileUploadRep fileUploadRep) {
                        if (fileUploadRep.errCode.equals("0")) {
                            mUrlList.add(fileUploadRep.data.url);
                            // With three photos, the first two successes only append their URLs;
                            // the third makes both sizes 3 and sends the inquiry.
                            if (mUrlList.size() == mPathList.size()) {
                                JsonArray jsonArray = new JsonArray();
                                for (int i = 0; i < mUrlList.size(); i++) {
                                    jsonArray.add(mUrlList.get(i));
                                }
                                askDoctor(jsonArray.toString());
                            }
                        } else {
                            // On a failed upload the dialog closes and the server message is
                            // shown; this callback does not call askDoctor.
                            PromptUtils.dismissProgressDialog();
                            PromptUtils.showToast(fileUploadRep.errMsg);
                        }
                    }
                });
            }
        });
    }
}
