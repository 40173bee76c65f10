/*
 * Drives the first step of asking a doctor: a form for name, sex, age and symptom text, a grid of
 * picked pictures, and a grid of past submissions that refills the form when tapped. Submit needs
 * a logged-in user and all three text fields filled. It shows a notice dialog, then either posts
 * at once or uploads each picture and collects the returned urls in mUrlList until their count
 * matches mPathList. A successful post leads to a fee check, whose success stores the response,
 * sets mIntoChat, connects RongIM to open a group chat and finishes the host activity. The view
 * casts its context to Activity throughout.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.model.ProductMessage;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.WebViewActivity;
import com.android.sensu.medical.adapter.AddPicAdapter;
import com.android.sensu.medical.adapter.SymptomsHistoryAdapter;
import com.android.sensu.medical.manager.CustomGridLayoutManager;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.AskDoctorRep;
import com.android.sensu.medical.response.FileUploadRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.SymptomHistoryRep;
import com.android.sensu.medical.response.VipFeeRep;
import com.android.sensu.medical.utils.InputMethodUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiException;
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
import com.jph.takephoto.app.TakePhoto;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AskDoctorStep1View extends LinearLayout implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private AddPicAdapter mAddPicAdapter;
    /**
     * Becomes true only when the fee check succeeds, and is exposed through getIntoChat.
     */
    private boolean mIntoChat = false;
    private SymptomsHistoryAdapter mSymptomsHistoryAdapter;
    /**
     * Holds the urls returned by finished uploads. Its size is compared with mPathList to tell
     * when every picture is done. It is cleared before a new round of uploads and after the fee
     * check succeeds, so each submit counts from zero.
     */
    private List<String> mUrlList = new ArrayList<>();
    /**
     * Holds the local paths of picked pictures. setPathList replaces the whole list and hands the
     * same list to the adapter, so both see one list.
     */
    private List<String> mPathList = new ArrayList<>();
    /**
     * Kept as a field so the age callback can dismiss the very popup that delivered the age.
     */
    private SelectAgePop mSelectAgePop;

    public AskDoctorStep1View(Context context) {
        super(context);
    }

    public AskDoctorStep1View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AskDoctorStep1View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) this.findViewById(R.id.pic_recycler);
        // Sets up a three-column picture grid with scrolling turned off. Its adapter is attached
        // later, in setTakePhoto, because it needs the TakePhoto instance.
        CustomGridLayoutManager manager = new CustomGridLayoutManager(getContext(), 3);
        manager.setScrollEnabled(false);
        mRecyclerView.addItemDecoration(new GridSpacingItemLRDecoration(3, 0, 20, false));
        mRecyclerView.setLayoutManager(manager);

        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.history_recycler);
        // Sets up a four-column history grid, also without scrolling. Tapping an item fills the
        // form instead of opening anything.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), 4);//创建布局管理
        layoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, 30, true));
        mSymptomsHistoryAdapter = new SymptomsHistoryAdapter(getContext());
        recyclerView.setAdapter(mSymptomsHistoryAdapter);
        mSymptomsHistoryAdapter.setOnItemClick(new SymptomsHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SymptomHistoryRep.SymptomHistoryData data) {
                EditText name = (EditText) AskDoctorStep1View.this.findViewById(R.id.name_edit);
                name.setText(data.name);
                TextView age = (TextView) AskDoctorStep1View.this.findViewById(R.id.age);
                age.setText(data.age);
                EditText symptoms = (EditText) AskDoctorStep1View.this.findViewById(R.id.disease_desc_edit);
                symptoms.setText(data.symptoms);
                if (data.sex.equals("1")) {
                    AskDoctorStep1View.this.findViewById(R.id.male).setSelected(true);
                    AskDoctorStep1View.this.findViewById(R.id.female).setSelected(false);
                } else {
                    AskDoctorStep1View.this.findViewById(R.id.male).setSelected(false);
                    AskDoctorStep1View.this.findViewById(R.id.female).setSelected(true);
                }

            }
        });
        // Male is the default, so exactly one sex view starts selected. askDoctor reads only the
        // male view's state, sending 1 when it is selected and 2 otherwise.
        AskDoctorStep1View.this.findViewById(R.id.male).setSelected(true);
        AskDoctorStep1View.this.findViewById(R.id.female).setSelected(false);
        this.findViewById(R.id.male).setOnClickListener(this);
        this.findViewById(R.id.female).setOnClickListener(this);
        this.findViewById(R.id.submit).setOnClickListener(this);
        this.findViewById(R.id.age_layout).setOnClickListener(this);
        this.findViewById(R.id.online_rule).setOnClickListener(this);
        // History loads as soon as the layout is inflated; a failed load is ignored.
        getSymptomsHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_rule:
                // Opens the service agreement in WebViewActivity, passing a title and url as
                // extras, with a slide-in-from-right transition.
                getContext().startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("title", "咨询服务协议").putExtra("url", "https://api.clinic.example/site/agreement?format_=1&type=2"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            // The female and male cases act as a toggle pair: selecting one always deselects the
            // other.
            case R.id.female:
                this.findViewById(R.id.female).setSelected(true);
                this.findViewById(R.id.male).setSelected(false);
                break;
            case R.id.male:
                this.findViewById(R.id.male).setSelected(true);
                this.findViewById(R.id.female).setSelected(false);
                break;
            case R.id.age_layout:
                // Hides the keyboard first, then shows a new age popup over the window's decor
                // view. The chosen age is written as plain digits, so 35 becomes "35".
                InputMethodUtils.hideSoftInput(((Activity) getContext()));
                mSelectAgePop = new SelectAgePop(getContext(), new SelectAgePop.OnAgeSelectComplete() {
                    @Override
                    public void onAgeSelectComplete(int age) {
                        TextView age_ = (TextView) AskDoctorStep1View.this.findViewById(R.id.age);
                        age_.setText(age + "");
                        mSelectAgePop.dismiss();

                    }
                });
                mSelectAgePop.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                break;
            // A logged-in user must have non-empty age, name and symptoms before the notice dialog
            // appears. Only emptiness is checked, so a field holding just spaces passes. A
            // logged-out user is sent to LoginActivity with a slide-up transition instead.
            case R.id.submit: {
                if (UserManager.isUserLogin()) {
                    if (TextUtils.isEmpty(((TextView) this.findViewById(R.id.age)).getText().toString()) || TextUtils.isEmpty(((EditText) this.findViewById(R.id.name_edit)).getText().toString())
                            || TextUtils.isEmpty(((EditText) this.findViewById(R.id.disease_desc_edit)).getText().toString())) {
                        PromptUtils.showToast("请完善信息");
                        return;
                    }
                    showDialog();
                } else {
                    this.getContext().startActivity(new Intent(this.getContext(), LoginActivity.class));
                    ((Activity) (this.getContext())).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    break;
                }
            }
        }
    }

    public boolean getIntoChat() {
        return mIntoChat;
    }

    public void setIntoChat(boolean intoChat) {
        mIntoChat = intoChat;
    }

    /**
     * Creates the picture adapter. Call this before setPathList, which calls into that adapter and
     * would hit null otherwise.
     */
    public void setTakePhoto(TakePhoto takePhoto) {
        mRecyclerView.setAdapter(mAddPicAdapter = new AddPicAdapter(getContext(), 3, takePhoto));
    }

    public void setPathList(List<String> pathList) {
        mPathList = pathList;
        mAddPicAdapter.setPathList(pathList);
    }

    /**
     * Shows the notice dialog that comes before each submit. Its button dismisses the dialog, then
     * either calls askDoctor with an empty images string when no pictures are picked, or clears
     * mUrlList and starts one upload per path.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_symptoms_hint);
        View view = dialog.findViewById(R.id.know);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mPathList.size() == 0) {
                    askDoctor("");
                } else {
                    mUrlList.clear();
                    for (String path : mPathList) {
                        uploadPic(path);
                    }
                }
            }
        });
        dialog.show();
    }

    private void getSymptomsHistory() {
        ApiManager.getApiService().symptomsHistory(UserManager.getHeadAccessToken())
                .compose(new RxTransformer<SymptomHistoryRep>())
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
     * Reads the form values at the moment it runs, not when submit was pressed. images is either
     * "" or a JSON array string such as ["u1","u2"]. The request is sent only inside the
     * checkToken callback, runs on the io scheduler and reports back on the main thread.
     */
    private void askDoctor(String images_array) {
        Map<String, Object> params = new HashMap<>();
        EditText editText = (EditText) this.findViewById(R.id.name_edit);
        params.put("name", editText.getText().toString());
        params.put("sex", findViewById(R.id.male).isSelected() ? 1 : 2);
        TextView textView = (TextView) this.findViewById(R.id.age);
        params.put("age", textView.getText().toString());
        EditText editText1 = (EditText) this.findViewById(R.id.disease_desc_edit);
        params.put("symptoms", editText1.getText().toString());
        params.put("images", images_array);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().v2_askDoctor(UserManager.getHeadAccessToken(),params).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AskDoctorRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error closes the progress dialog and shows a generic failure
                        // toast; nothing is retried.
                        PromptUtils.dismissProgressDialog();
                        PromptUtils.showToast("提交失败，请稍后重试");


                    }

                    @Override
                    public void onNext(AskDoctorRep rep) {
                        // Any errCode other than "0" ends the flow here with the server's message.
                        if (!rep.errCode.equals("0")) {
                            PromptUtils.dismissProgressDialog();
                            PromptUtils.showToast(rep.errMsg);
                            return;
                        }
                        // Only an errCode of "0" reaches the fee check, passing the response whose
                        // data.id names the new inquiry.
                        vipFee(rep);
                    }
                });
            }
        });

    }


    /**
     * Builds a udesk product card from a fixed image url, the current symptom text as its name,
     * and the url returned in the ask response.
     */
    private ProductMessage createProduct(AskDoctorRep rep) {
        ProductMessage message = new ProductMessage();

        message.setImgUrl("https://api.clinic.example//tuwenicon.png");
        EditText editText = (EditText) this.findViewById(R.id.disease_desc_edit);
        message.setName(editText.getText().toString());
        message.setUrl(rep.data.url);
        return message;
    }

    /**
     * Posts an empty parameter map. Both callbacks are empty, so the result changes nothing in
     * this view.
     */
    private void initUdesk(AskDoctorRep rep) {
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), new HashMap<String, Object>())
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {

                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    /**
     * Checks the token, then uploads one picture and appends the returned url on errCode "0". With
     * two paths, the first success makes the size 1, which is not 2, so it waits; the second makes
     * it 2 and calls askDoctor with both urls.
     */
    private void uploadPic(final String path) {
        // A progress dialog opens for each picture. It closes on a failed upload, on a request
        // error or non-zero errCode in askDoctor, or after the fee check succeeds.
        PromptUtils.showProgressDialog(getContext());
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiImp.getInstance().uploadFile(path, "0", new OnFileUploadListener() {
                    @Override
                    public void onFileUpload(FileUploadRep fileUploadRep) {
                        if (!fileUploadRep.errCode.equals("0")) {
                            PromptUtils.dismissProgressDialog();
                            PromptUtils.showToast(fileUploadRep.errMsg);
                            return;
                        }
                        mUrlList.add(fileUploadRep.data.url);
                        // all pictures uploaded: submit with the collected urls
                        if (mUrlList.size() == mPathList.size()) {
                            // The urls are packed into a Gson JsonArray, whose toString gives the
                            // JSON text sent as images.
                            JsonArray jsonArray = new JsonArray();
                            for (int i = 0; i < mUrlList.size(); i++) {
                                jsonArray.add(mUrlList.get(i));
                            }
                            askDoctor(jsonArray.toString());
                        }
                    }
                });
            }
        });
    }

    private void vipFee(AskDoctorRep askDoctorRep) {
        // Asks the server about the fee for the inquiry id from the ask response, and branches on
        // the result.
        ApiManager.getApiService().vipFee(UserManager.getHeadAccessToken(), askDoctorRep.data.id)
                .compose(new RxTransformer<VipFeeRep>())
                .subscribe(new ApiSubscriber<VipFeeRep>(false) {
                    @Override
                    public void onSuccess(final VipFeeRep vipFeeRep) {
                        // Clearing the urls lets a later submit count from zero.
                        mUrlList.clear();
                        // The ask response is stored in InquiryDataManager before the chat is
                        // opened, so code outside this view can read it.
                        InquiryDataManager.getInstance().setAskDoctorRep(askDoctorRep);
                        mIntoChat = true;
                        // Dismissing the dialog and finishing the activity run right after connect
                        // is called, whichever connect callback later fires.
                        RongIM.connect(UserManager.getRongToken(), new RongIMClient.ConnectCallback() {
                            /**
                             * Token 错误
                             */
                            @Override
                            public void onTokenIncorrect() {
                                PromptUtils.showToast("RongToken:error" + UserManager.getRongToken());
                            }

                            /**
                             * 连接融云成功
                             *
                             * @param userId 当前用户 id
                             */
                            @Override
                            public void onSuccess(String userId) {
                                // On a successful connect this records the chat flag and end time
                                // from the fee response. It sets the current user from
                                // UserManager's nickname and avatar, marks that info to be
                                // attached to messages, and opens the group chat using the fee
                                // response's group id and title.
                                InquiryDataManager.getInstance().mIsChat = true;
                                InquiryDataManager.getInstance().mEndTime = vipFeeRep.data.end_time;
                                RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, UserManager.getNickName(), Uri.parse(UserManager.getAvatar())));
                                RongIM.getInstance().setMessageAttachedUserInfo(true);
                                RongIM.getInstance().startGroupChat(getContext(), vipFeeRep.data.group_id, vipFeeRep.data.title);

                            }

                            /**
                             * 连接融云失败
                             *
                             * @param errorCode 错误码
                             */
                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                PromptUtils.showToast("聊天连接失败，请重试");
                            }
                        });
                        PromptUtils.dismissProgressDialog();
                        ((Activity) getContext()).finish();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Only ApiException failures show their message, in a dialog whose OK
                        // button closes the activity. Other failures show nothing here.
                        if (throwable instanceof ApiException) {
                            showDialog(((ApiException) throwable).msg);
                        }
                    }
                });
    }

    /**
     * Shows a message dialog whose OK button finishes the host activity and then dismisses itself.
     */
    private void showDialog(String msg) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tips);
        ((TextView) dialog.findViewById(R.id.tips_msg)).setText(msg);

        dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window's gravity and width are changed after show(), once the dialog window exists,
        // so the dialog sits centered at full width.
        android.view.WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(attributes);
    }
}
