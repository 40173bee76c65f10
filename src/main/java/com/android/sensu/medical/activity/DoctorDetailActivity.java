/*
 * Shows one doctor's profile, fetched by the "id" intent extra, and sends the user on to booking,
 * favoriting or a helper chat. onCreate reads the extras, wires the click handlers and starts the
 * detail request. Its success callback fills the views and stores the response in
 * mDoctorDetailRep, which the booking and chat handlers require before they act. Booking,
 * favoriting and chat each send a logged-out user to LoginActivity instead. Favoriting flips the
 * stored is_collection value locally after the server call succeeds, so the star stays in step
 * with the cached response.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.sensu.medical.R;
import com.android.sensu.medical.bar.StatusBarUtil;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.DoctorDetailRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.DoctorMarkersView;
import com.android.sensu.medical.widget.NoNetView;

import java.util.HashMap;

/**
 * 医生详情
 */

public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the doctor's tags, filled from the comma-separated tag string in the detail response.
     */
    private DoctorMarkersView mDoctorMarkersView;
    private NoNetView mNetError;
    /**
     * The doctor id from the intent, sent with the detail and favorite requests and passed on to
     * the booking screens as "doctor_id".
     */
    private String mDoctorId;

    /**
     * When this is "1", booking opens SymptomsActivity; any other value, including a missing extra
     * (null), opens SelectServiceActivity.
     */
    private String mForward;

    /**
     * Null until the detail request succeeds; the booking and chat handlers return silently while
     * it is null.
     */
    private DoctorDetailRep mDoctorDetailRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);

        StatusBarUtil.setImmersiveStatusBar(this, true);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3D69D7"));
        mDoctorId = getIntent().getStringExtra("id");
        mForward = getIntent().getStringExtra("forward");
        mDoctorMarkersView = (DoctorMarkersView) findViewById(R.id.doctor_tags);
        mNetError = (NoNetView) findViewById(R.id.v_nonet);
        mNetError.refreshNet();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.appoint).setOnClickListener(this);
        findViewById(R.id.is_collection).setOnClickListener(this);
        findViewById(R.id.doctor_helper_layout).setOnClickListener(this);
        // The request starts only after every listener is wired, and the error view's retry calls
        // this same method again.
        getDoctorDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.appoint: {
                // Booking waits for the detail, as the helper chat does, because the order
                // screens need the doctor from it.
                if (mDoctorDetailRep == null) {
                    return;
                }
                // A logged-out user is sent to the login screen, sliding up from the bottom, and
                // nothing else happens on this tap.
                if (!UserManager.isUserLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                // The null check sends a missing "forward" extra to the else branch instead of
                // calling equals on null.
                if (mForward != null && mForward.equals("1")) {
                    startActivity(new Intent(this, SymptomsActivity.class)
                            .putExtra("doctor_id", mDoctorId));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    InquiryDataManager.getInstance().setDoctor(mDoctorDetailRep);
                } else {
                    startActivity(new Intent(this, SelectServiceActivity.class)
                            .putExtra("doctor_id", mDoctorId));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    InquiryDataManager.getInstance().setDoctor(mDoctorDetailRep);
                }

                break;
            }
            // Favoriting does not wait for the detail; if the detail has not arrived,
            // doctorCollection still calls the server but updates no view.
            case R.id.is_collection: {
                if (!UserManager.isUserLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                doctorCollection();
                break;
            }
            // The chat needs the doctor's euid from the detail response, so it is blocked until
            // that response is stored.
            case R.id.doctor_helper_layout: {
                if (mDoctorDetailRep == null) {
                    return;
                }
                if (!UserManager.isUserLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                initUdesk();
                break;
            }
        }
    }

    /**
     * Sends the token and doctor id; a failure shows the error view with a retry that reruns this
     * method, so the user can retry as often as needed.
     */
    private void getDoctorDetail() {
        ApiManager.getApiService().v2_doctorDetail(UserManager.getHeadAccessToken(), mDoctorId)
                .compose(new RxTransformer<DoctorDetailRep>())
                .subscribe(new ApiSubscriber<DoctorDetailRep>() {
                    @Override
                    public void onFailed(Throwable e) {
                        mNetError.showError(() -> getDoctorDetail());
                    }

                    @Override
                    public void onSuccess(DoctorDetailRep rep) {
                        mDoctorDetailRep = rep;
                        ImageUtils.loadRoundImageView(DoctorDetailActivity.this, rep.data.avator,
                                (ImageView) findViewById(R.id.doctor_img));
                        ((TextView) findViewById(R.id.name)).setText(rep.data.name + "(" + rep.data.doctor_department_name + " " + rep.data.job_title + ")");
                        ((TextView) findViewById(R.id.job)).setText("(" + rep.data.doctor_department_name + " " + rep.data.job_title + ")");
                        ((TextView) findViewById(R.id.department_job)).setText(rep.data.doctor_department_name + " " + rep.data.job_title);
                        // number must be a decimal integer string; below 10 the count is hidden
                        // but keeps its space (INVISIBLE), e.g. "7" shows nothing and "12" shows
                        // "12次服务".
                        if (Integer.parseInt(rep.data.number) < 10)
                            findViewById(R.id.num_service).setVisibility(View.INVISIBLE);
                        else {
                            findViewById(R.id.num_service).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.num_service)).setText(rep.data.number + "次服务");
                        }
                        ((TextView) findViewById(R.id.score)).setText(rep.data.score + "分");
                        // The score label is shown as selected only for a non-zero score.
                        findViewById(R.id.score).setSelected(rep.data.score != 0);
                        ((TextView) findViewById(R.id.profile)).setText(rep.data.profile);
                        ((TextView) findViewById(R.id.research)).setText(rep.data.expertise);
                        // Splitting on commas gives one marker per tag, e.g. "a,b" gives two
                        // markers.
                        mDoctorMarkersView.setMarkers(rep.data.tag.split(","));
                        // An is_collection value of "2" means the doctor is favorited and selects
                        // the star; any other value leaves it unselected.
                        findViewById(R.id.is_collection).setSelected(rep.data.is_collection.equals("2"));
                        ((TextView) findViewById(R.id.hospital_name)).setText(rep.data.country + " " + rep.data.hospital);
                        //提示
                        ((TextView) findViewById(R.id.prompt)).setText(rep.data.tips);
                        // The products code picks the layout: "0" disables the grey booking
                        // button, "1" shows image only, "2" shows image and video, and "3" shows
                        // video only, with is_free deciding the button; any other value leaves the
                        // layout defaults.
                        if (rep.data.products.equals("0")) {
                            //暂未预约
                            findViewById(R.id.off_line).setVisibility(View.VISIBLE);
                            findViewById(R.id.image).setVisibility(View.GONE);
                            findViewById(R.id.video).setVisibility(View.GONE);
                            findViewById(R.id.prompt).setVisibility(View.GONE);
                            findViewById(R.id.appoint).setBackgroundColor(getResources().getColor(R.color.color_cccccc));
                            findViewById(R.id.appoint).setEnabled(false);
                            ((TextView) findViewById(R.id.appoint)).setText("暂未开放线上预约服务");
                        } else if (rep.data.products.equals("1")) {
                            //显示文字
                            findViewById(R.id.off_line).setVisibility(View.GONE);
                            findViewById(R.id.image).setVisibility(View.VISIBLE);
                            findViewById(R.id.video).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.appoint)).setText("立即预约 ¥" + rep.data.cost);
                        } else if (rep.data.products.equals("2")) {
                            //显示视频电话问诊
                            findViewById(R.id.off_line).setVisibility(View.GONE);
                            findViewById(R.id.image).setVisibility(View.VISIBLE);
                            findViewById(R.id.video).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.appoint)).setText("立即预约 ¥" + rep.data.cost);
                        } else if (rep.data.products.equals("3")) {
                            //只显示电话问诊
                            findViewById(R.id.off_line).setVisibility(View.GONE);
                            findViewById(R.id.image).setVisibility(View.GONE);
                            findViewById(R.id.video).setVisibility(View.VISIBLE);
                            // In the video-only case, is_free "1" colors and enables the booking
                            // button with the price; any other value disables it and hides the
                            // prompt.
                            if (rep.data.is_free.equals("1")) {
                                findViewById(R.id.appoint).setBackgroundColor(getResources().getColor(R.color.color_1081ce));
                                findViewById(R.id.appoint).setEnabled(true);
                                ((TextView) findViewById(R.id.appoint)).setText("立即预约 ¥" + rep.data.cost);
                            } else {
                                //暂未开放线上服务
                                findViewById(R.id.prompt).setVisibility(View.GONE);
                                findViewById(R.id.appoint).setBackgroundColor(getResources().getColor(R.color.color_cccccc));
                                findViewById(R.id.appoint).setEnabled(false);
                                ((TextView) findViewById(R.id.appoint)).setText("暂未开放线上预约服务");
                            }
                        }
                    }
                });
    }

    /**
     * 收藏医生
     */
    private void doctorCollection() {

        // The favorite request is sent from inside the token check's callback, so it runs only
        // when checkToken calls onCheckTokenApi.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().v2_doctorCollection(UserManager.getHeadAccessToken(), mDoctorId)
                        .compose(new RxTransformer<BaseRep>())
                        .subscribe(new ApiSubscriber<BaseRep>() {
                            @Override
                            public void onSuccess(BaseRep rep) {
                                // The value is toggled locally rather than refetched: "2" becomes
                                // "1" and the star unselects, and any other value becomes "2" and
                                // the star selects.
                                if (mDoctorDetailRep != null) {
                                    if (mDoctorDetailRep.data.is_collection.equals("2"))
                                        mDoctorDetailRep.data.is_collection = "1";
                                    else
                                        mDoctorDetailRep.data.is_collection = "2";
                                    findViewById(R.id.is_collection).setSelected(mDoctorDetailRep.data.is_collection.equals("2"));
                                }
                            }

                            // On failure the cached value and the star stay unchanged and no
                            // message is shown.
                            @Override
                            public void onFailed(Throwable e) {

                            }
                        });
            }
        });
    }

    /**
     * Asks the server for chat credentials with an empty parameter map, then sets up the Udesk SDK
     * with the returned uuid, sign and timestamp, sets the user's id and name and opens the chat
     * with the doctor's euid. Init comes before the customer info and the chat entry. The caller's
     * guard keeps mDoctorDetailRep non-null here.
     */
    private void initUdesk() {// 初始化sdk
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), new HashMap<String, Object>())
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep rep) {
                        // The shared SDK instance gets a null product message before each session
                        // starts.
                        UdeskSDKManager.getInstance().setProductMessage(null);
                        UdeskSDKManager.getInstance().init(DoctorDetailActivity.this,
                                rep.data.uuid, rep.data.sign, rep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().entryChat(DoctorDetailActivity.this, mDoctorDetailRep.data.euid);
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }
}
