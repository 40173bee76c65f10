/*
 * Shows one hospital, picked by the id in the HOSPITAL_ID extra, as a three-page pager (details,
 * doctors, products) with a tab header above it, plus a header with the name, address, hours and
 * keyword markers. onCreate runs initViews, which builds the pages, wires the clicks and requests
 * the hospital detail; the response fills the header and the detail page and is kept in
 * mHospitalDetailRep. Tab taps and swipes both go through onClick, and resetTitle always runs
 * before one tab is marked. The collection toggle and the customer chat need a logged-in user, and
 * the chat also needs the detail response to have arrived.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.bar.StatusBarUtil;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.HospitalDetailRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.HospitalDetailLayout;
import com.android.sensu.medical.view.HospitalDetailMarkersView;
import com.android.sensu.medical.view.HospitalDoctorLayout;
import com.android.sensu.medical.view.HospitalProductLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HospitalDetailActivity extends BaseActivity implements View.OnClickListener {

    ///医院ID
    public static final String HOSPITAL_ID = "hospital_id";
    ///医院详情数据
    private HospitalDetailRep mHospitalDetailRep;
    /**
     * Read once from the intent and passed unchanged to the detail request, the doctor and product
     * page loads and the collection request; it is null when the extra is absent.
     */
    public String mHospitalId;
    ///viewPager以及对应的adapter
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Order matters: the index in this list is the pager position used by the id arrays in
     * onPageSelected and by the setCurrentItem calls in onClick (0 detail, 1 doctors, 2 products).
     */
    private List<View> mViewList = new ArrayList<>();
    ///viewPager里面的三个view
    private HospitalDetailLayout mHospitalDetailLayout;
    private HospitalDoctorLayout mHospitalDoctorLayout;
    private HospitalProductLayout mHospitalProductLayout;
    ///标签
    private HospitalDetailMarkersView mHospitalDetailMarkersView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_detail);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_1081ce));
        initViews();
    }

    private void initViews() {
        mHospitalId = getIntent().getStringExtra(HOSPITAL_ID);
        //viewPager
        initViewList();
        mViewPager = findViewById(R.id.pager);
        // The adapter takes the list only after initViewList has filled it, so the pager starts
        // with all three pages.
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe acts as a tap on the page's tab. A tapped tab is already selected, so its
                // page is not loaded twice.
                if (!findViewById(new int[]{R.id.hospital_detail_text, R.id.hospital_doctor_text, R.id.relative_product_text}[position]).isSelected()) {
                    // The same position picks the tab's clickable layout, for example position 1
                    // gives hospital_doctor_layout, so onClick marks the doctor tab and loads
                    // doctors. Because onClick selects the text before calling setCurrentItem, any
                    // onPageSelected call this causes finds the tab selected and does nothing.
                    onClick(findViewById(new int[]{R.id.hospital_detail_layout, R.id.hospital_doctor_layout, R.id.relative_product_layout}[position]));
                }
            }
        });
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        mViewPager.setCurrentItem(0);
        //初始化相关项
        resetTitle();
        findViewById(R.id.hospital_detail_text).setSelected(true);
        findViewById(R.id.hospital_detail_line).setVisibility(View.VISIBLE);

        mHospitalDetailMarkersView = findViewById(R.id.markers_view);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.relative_product_layout).setOnClickListener(this);
        findViewById(R.id.hospital_doctor_layout).setOnClickListener(this);
        findViewById(R.id.hospital_detail_layout).setOnClickListener(this);
        findViewById(R.id.collection).setOnClickListener(this);
        findViewById(R.id.kf).setOnClickListener(this);

        // Runs last, after every view the response writes into has been found and assigned.
        getHospitalDetail(mHospitalId);
    }

    /**
     * 初始化三个层级的layout对象
     */
    private void initViewList() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent; each cast requires the layout's root element to be that custom
        // view class, or a ClassCastException is thrown here.
        mHospitalDetailLayout = (HospitalDetailLayout) layoutInflater.inflate(R.layout.hospital_detail_view, null);
        mHospitalDoctorLayout = (HospitalDoctorLayout) layoutInflater.inflate(R.layout.hospital_doctor_view, null);
        mHospitalProductLayout = (HospitalProductLayout) layoutInflater.inflate(R.layout.hospital_product_view, null);
        mViewList.add(mHospitalDetailLayout);
        mViewList.add(mHospitalDoctorLayout);
        mViewList.add(mHospitalProductLayout);
    }

    /**
     * 响应对象
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.relative_product_layout:
                resetTitle();
                findViewById(R.id.relative_product_text).setSelected(true);
                findViewById(R.id.relative_product_line).setVisibility(View.VISIBLE);
                // The doctor and product pages load their data only when their tab is tapped or
                // their page is swiped to, and they load again each time.
                mViewPager.setCurrentItem(2);
                mHospitalProductLayout.initData(mHospitalId);
                break;
            case R.id.hospital_doctor_layout:
                resetTitle();
                findViewById(R.id.hospital_doctor_text).setSelected(true);
                findViewById(R.id.hospital_doctor_line).setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(1);
                mHospitalDoctorLayout.initData(mHospitalId);
                break;
            case R.id.hospital_detail_layout:
                resetTitle();
                findViewById(R.id.hospital_detail_text).setSelected(true);
                findViewById(R.id.hospital_detail_line).setVisibility(View.VISIBLE);
                // Unlike the other two tabs, nothing is reloaded: the detail page gets its data
                // only from getHospitalDetail.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.collection:
                if (UserManager.isUserLogin()) {
                    hospitalCollection();
                } else {
                    // A user who is not logged in gets the login screen instead; the collection
                    // request is not sent afterwards.
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.kf:
                // Returns with no message until the detail has loaded, because initUdesk reads the
                // euid from mHospitalDetailRep.
                if (mHospitalDetailRep == null) {
                    return;
                }
                if (UserManager.isUserLogin()) {
                    initUdesk();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
        }
    }

    /**
     * 重置所有按钮的状态
     */
    private void resetTitle() {
        // Clears all three tabs so that exactly one ends up selected, which the isSelected check
        // in onPageSelected depends on.
        findViewById(R.id.relative_product_text).setSelected(false);
        findViewById(R.id.hospital_detail_text).setSelected(false);
        findViewById(R.id.hospital_doctor_text).setSelected(false);
        findViewById(R.id.relative_product_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.hospital_detail_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.hospital_doctor_line).setVisibility(View.INVISIBLE);
    }

    /**
     * 获取医院数据
     *
     * @param hospitalId 医院ID
     */
    private void getHospitalDetail(String hospitalId) {
        Observable<HospitalDetailRep> hospitalDetailRepObservable = ApiManager.getApiService().hospitalDetail(UserManager.getHeadAccessToken(), hospitalId);

        hospitalDetailRepObservable.compose(new RxTransformer<HospitalDetailRep>())
                .subscribe(new ApiSubscriber<HospitalDetailRep>() {
                    @Override
                    public void onSuccess(HospitalDetailRep rep) {
                        mHospitalDetailRep = rep;
                        mHospitalDetailLayout.setHospitalDetailRep(rep);
                        // Only the value "2" shows the icon as selected; any other value, null
                        // included, leaves it unselected.
                        findViewById(R.id.collection).setSelected("2".equals(rep.data.is_collection));
                        ((TextView) findViewById(R.id.hospital_name)).setText(rep.data.name);
                        ((TextView) findViewById(R.id.address)).setText(rep.data.address);
                        ((TextView) findViewById(R.id.time)).setText(rep.data.consulting_hours);
                        // Keywords come as one comma-separated string, for example "a,b,c" gives
                        // three markers.
                        mHospitalDetailMarkersView.setMarkers(rep.data.keyword.split(","));
                    }

                    // On failure mHospitalDetailRep stays null, the header keeps its layout
                    // defaults and the chat button keeps doing nothing.
                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    /**
     * 关注医院
     */
    private void hospitalCollection() {

        // Without a network, a toast is shown and no token check or request happens.
        if (!NetworkUtils.isAvailable()) {
            PromptUtils.showToast(R.string.net_cannot_use);
            return;
        }

        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // The request is sent only from this callback, so it runs whenever ParamsManger
                // invokes onCheckTokenApi.
                ApiManager.getApiService().v2_hospitalCollection(UserManager.getHeadAccessToken(), mHospitalId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                PromptUtils.showToast("网络异常，请稍后重试");
                            }

                            @Override
                            public void onNext(BaseRep rep) {
                                // A non-"0" errCode changes nothing and shows no message.
                                if (!rep.errCode.equals("0")) {
                                    return;
                                }
                                // The icon is flipped locally instead of reloading the detail: "2"
                                // becomes "1", any other non-empty value becomes "2", and an empty
                                // or null value becomes "2". For example "1" turns into "2" and
                                // the icon becomes selected. If the detail never loaded, the
                                // server state changes but the icon does not.
                                if (mHospitalDetailRep != null) {
                                    if (!TextUtils.isEmpty(mHospitalDetailRep.data.is_collection)) {
                                        if (mHospitalDetailRep.data.is_collection.equals("2")) {
                                            mHospitalDetailRep.data.is_collection = "1";
                                        } else {
                                            mHospitalDetailRep.data.is_collection = "2";
                                        }
                                        findViewById(R.id.collection).setSelected(mHospitalDetailRep.data.is_collection.equals("2"));
                                    } else {
                                        mHospitalDetailRep.data.is_collection = "2";
                                        findViewById(R.id.collection).setSelected(mHospitalDetailRep.data.is_collection.equals("2"));
                                    }
                                }
                            }

                        });
            }
        });
    }

    /**
     * 初始化UDSK接口
     */
    private void initUdesk() {
        Observable<InitUdeskRep> mUdesk = ApiManager.getApiService()
                .initUdesk(UserManager.getHeadAccessToken(), new HashMap<>());

        mUdesk.compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {
                        UdeskSDKManager.getInstance().setProductMessage(null);
                        // The chat service is set up with the uuid, sign and timestamp from the
                        // response, then the user's id and name are set as customer info.
                        UdeskSDKManager.getInstance().init(HospitalDetailActivity.this, initUdeskRep.data.uuid, initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        // The chat is opened with the hospital's euid; mHospitalDetailRep is never
                        // reset to null, so the check made in onClick still holds here.
                        UdeskSDKManager.getInstance().entryChat(HospitalDetailActivity.this,
                                mHospitalDetailRep.data.euid);
                    }

                    // On failure no chat opens and no message is shown.
                    @Override
                    public void onFailed(Throwable e) {
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, the back button included, leaves with the out_right animation and no enter
        // animation.
        overridePendingTransition(0,R.anim.out_right);
    }
}
