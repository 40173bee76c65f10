/*
 * Builds the home screen from four independent server requests: partner hospitals, hot
 * departments, the banner and recommended products. Each response fills only its own section, and
 * taps on those views open other screens. onActivityCreated finds the views, builds the hospital
 * adapter and sets up pull-to-refresh, then sends all four requests. A pull-down sends the same
 * four requests again. The banner click listener reads the stored banner response at click time.
 * The ask-doctor tap first checks login, then asks for the member's service status, and from that
 * opens a consultation screen, the membership card or a group chat.
 */
package com.android.sensu.medical.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.AskDoctorActivity;
import com.android.sensu.medical.activity.CheckDnaActivity;
import com.android.sensu.medical.activity.CheckDnaDetailActivity;
import com.android.sensu.medical.activity.FindDoctorActivity;
import com.android.sensu.medical.activity.HospitalActivity;
import com.android.sensu.medical.activity.HotDepartmentActivity;
import com.android.sensu.medical.activity.InformationDetailActivity;
import com.android.sensu.medical.activity.InsuranceDetailActivity;
import com.android.sensu.medical.activity.InsuranceHealthActivity;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.ProductDetailActivity;
import com.android.sensu.medical.activity.VipCardActivity;
import com.android.sensu.medical.adapter.PartnerHospitalAdapter;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.image.GlideImageLoader;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.CustomLinearLayoutManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BannerRep;
import com.android.sensu.medical.response.DepartmentRep;
import com.android.sensu.medical.response.HomeDepartmentRep;
import com.android.sensu.medical.response.HotHospitalRep;
import com.android.sensu.medical.response.HotRecommendRep;
import com.android.sensu.medical.response.VipServiceRep;
import com.android.sensu.medical.utils.DisplayUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.widget.ImageRollView;
import com.andview.refreshview.XRefreshView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Description:首页
 */
public class HomeFg extends Fragment implements View.OnClickListener {

    /**
     * Row of department tiles. addDepartment clears it and fills it again on every department
     * response, including refreshes.
     */
    private LinearLayout mDepartmentLayout;
    /**
     * Container for the recommended product pictures. It is hidden when a response holds no items.
     */
    private LinearLayout mRecommendLayout;
    private Banner mBanner;
    private ImageRollView mImageRollView;
    /**
     * Photo URLs kept in the same order as mBannerRep.data, so a banner position indexes both
     * lists alike.
     */
    private ArrayList<String> mBannerList = new ArrayList<>();
    /**
     * Latest banner response. Each successful banner request replaces it, and the click listener
     * reads it when a click happens.
     */
    private BannerRep mBannerRep;
    /**
     * Gets each successful hot hospital response. It is created in onActivityCreated before the
     * first getHotHospital call, which getHotHospital needs.
     */
    private PartnerHospitalAdapter mPartnerHospitalAdapter;
    /**
     * Pull-to-refresh container. Its listener sends all requests again and stops the refresh
     * animation after a fixed delay.
     */
    private XRefreshView mXRefreshView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fg_home, container, false);
    }

    /**
     * Only forwards to the superclass, so hiding or showing this fragment reloads nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the host activity, not the fragment's own root view, so
        // these ids must be unique in the whole activity layout.
        RecyclerView hospitalRecyclerView = (RecyclerView) getActivity().findViewById(R.id
                .home_hospital_recycle);
        CustomLinearLayoutManager mCustomLinearLayoutManager = new CustomLinearLayoutManager
                (getActivity());
        mCustomLinearLayoutManager.setScrollEnabled(false);
        hospitalRecyclerView.setLayoutManager(mCustomLinearLayoutManager);
        mPartnerHospitalAdapter = new PartnerHospitalAdapter(getActivity());
        hospitalRecyclerView.setAdapter(mPartnerHospitalAdapter);

        // Nested scrolling is off, so the list does not scroll on its own inside the refresh
        // container.
        hospitalRecyclerView.setNestedScrollingEnabled(false);

        mRecommendLayout = (LinearLayout) getActivity().findViewById(R.id
                .home_recommend_layout);
        mDepartmentLayout = (LinearLayout) getActivity().findViewById(R.id
                .home_department_layout);

        // The field must be set before initRefreshView runs, because that method configures this
        // same object.
        mXRefreshView = (XRefreshView) getActivity().findViewById(R.id.home_refresh_view);
        initRefreshView();

        mBanner = (Banner) getActivity().findViewById(R.id.banner);
        getActivity().findViewById(R.id.hospital_more).setOnClickListener(this);
        getActivity().findViewById(R.id.check_dna_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.insurance_health_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.ask_doctor_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.find_doctor_layout).setOnClickListener(this);

        // A pull-down sends the four requests again in parallel. The handler stops the animation
        // on its own timer, not when the responses arrive.
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                getHotHospital();
                getHomeDepartment();
                getBanner();
                getHotRecommend();
                // The Handler binds to the current thread's looper. After 1500 ms it stops both
                // the refresh and load-more states, whether the requests have finished or failed
                // by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }
                }, 1500);
            }
        });
        // First load. The four calls are independent and may complete in any order, because no
        // section depends on another.
        getHotHospital();
        getHomeDepartment();
        getBanner();
        getHotRecommend();
    }

    /**
     * Only pull-down refresh is turned on. Pull-up loading and auto loading are off, though the
     * release and pull-up flags below are still set on the view.
     */
    private void initRefreshView() {
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    /**
     * Description: 监听推荐商品
     */
    private void addRecommend(HotRecommendRep recommendRep) {
        // An empty list hides the whole section and returns before the old children are removed.
        // data must not be null, because size() is called on it directly.
        if (recommendRep.data.size() == 0) {
            mRecommendLayout.setVisibility(View.GONE);
            return;
        }
        mRecommendLayout.setVisibility(View.VISIBLE);
        // Old items are cleared first, so a refresh replaces the pictures instead of adding
        // duplicates.
        mRecommendLayout.removeAllViews();
        for (int i = 0; i < recommendRep.data.size(); i++) {
            // Inflated with a null parent, so the item root's layout params are not applied when
            // it is added.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout
                    .home_recommend_item, null);
            final HotRecommendRep.HotRecommendDate hotRecommendDate = recommendRep.data.get(i);
            ImageUtils.loadImageView(getActivity(), hotRecommendDate.photo, (ImageView) view
                    .findViewById(R.id.recommend_pic));
            // Only the picture view takes taps, not the whole inflated item.
            view.findViewById(R.id.recommend_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type code picks the screen: "6" opens DNA detail, "5" opens insurance
                    // detail, and "1", "2" or "3" open product detail. Each passes product_id as
                    // "id". For example, type "3" opens ProductDetailActivity, while any other
                    // code does nothing on tap.
                    if (hotRecommendDate.type.equals("6")) {//基因检测产品
                        startActivity(new Intent(getActivity(), CheckDnaDetailActivity.class)
                                .putExtra("id", hotRecommendDate.product_id));
                    } else if (hotRecommendDate.type.equals("5")) {//保险
                        startActivity(new Intent(getActivity(), InsuranceDetailActivity.class)
                                .putExtra("id", hotRecommendDate.product_id));
                    } else if (hotRecommendDate.type.equals("1") || hotRecommendDate.type.equals
                            ("2") || hotRecommendDate.type.equals("3")) {//其他
                        startActivity(new Intent(getActivity(), ProductDetailActivity.class)
                                .putExtra("id", hotRecommendDate.product_id));
                    }
                }
            });
            mRecommendLayout.addView(view);
        }
    }

    /**
     * Description:监听热门科室
     */
    private void addDepartment(final List<DepartmentRep.DepartmentChild> departmentChilds) {
        // The row is cleared first, so each response gives the tiles from that response plus one
        // "more" tile.
        mDepartmentLayout.removeAllViews();
        for (int i = 0; i < departmentChilds.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout
                    .home_department_item, null);
            // Each tile is a fifth of the width returned by DisplayUtils.getDisplayWidth(). For
            // example, 1080 gives tiles 216 wide.
            int width = DisplayUtils.getDisplayWidth() / 5;
            view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams
                    .WRAP_CONTENT));
            final DepartmentRep.DepartmentChild departmentChild = departmentChilds.get(i);
            // departmentChilds.get(i) is the same element as departmentChild, which is declared
            // final so the click listener can capture it.
            ImageUtils.loadImageView(getActivity(), departmentChilds.get(i).icon, (ImageView)
                    view.findViewById(R.id.department_icon));
            ((TextView) view.findViewById(R.id.department_name)).setText
                    (departmentChilds.get(i).title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped department's id goes to FindDoctorActivity under the key
                    // "department_id".
                    startActivity(new Intent(getActivity(), FindDoctorActivity.class)
                            .putExtra("department_id", departmentChild.id));
                    getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
            mDepartmentLayout.addView(view);
        }
        // The "more" tile is always added last, even when the list is empty. Unlike the tiles
        // above, it gets no explicit layout params.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_department_item,
                null);
        ((ImageView) view.findViewById(R.id.department_icon)).setImageResource(R.drawable
                .more_icon);
        ((TextView) view.findViewById(R.id.department_name)).setText("更多");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full department list, the same screen that the find-doctor entry
                // opens.
                startActivity(new Intent(getActivity(), HotDepartmentActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
        mDepartmentLayout.addView(view);
    }

    @Override
    public void onClick(View view) {
        // Routes taps on the fixed entry views registered in onActivityCreated by view id. Each
        // branch except the login path uses the slide-in-from-right transition.
        switch (view.getId()) {
            case R.id.hospital_more: //热门医院更多
                startActivity(new Intent(getActivity(), HospitalActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.check_dna_layout: //基因检测
                startActivity(new Intent(getActivity(), CheckDnaActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.insurance_health_layout: //保险健康
                startActivity(new Intent(getActivity(), InsuranceHealthActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.ask_doctor_layout: //询问医生
                // A logged-out user gets the login screen sliding up from the bottom, and no
                // service lookup runs. A logged-in user goes through getVipService, which picks
                // the destination from the server's answer.
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R
                            .anim.anim_no);
                    return;
                } else {
                    getVipService();
                }
                break;
            case R.id.find_doctor_layout: //找专家
                startActivity(new Intent(getActivity(), HotDepartmentActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            default:
                break;
        }
    }

    /**
     * Description:合作医院接口
     */
    private void getHotHospital() {
        // Unlike the other requests, this one uses a plain Subscriber and checks errCode itself.
        // Transport errors reach onError, which ignores them.
        ApiManager.getApiService().hotHospital()
                .compose(new RxTransformer<HotHospitalRep>())
                .subscribe(new Subscriber<HotHospitalRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HotHospitalRep hotHospitalRep) {
                        // errCode "0" means success and passes the whole response to the adapter.
                        // Any other code shows the server's errMsg as a toast and leaves the list
                        // as it was.
                        if (hotHospitalRep.errCode.equals("0")) {
                            mPartnerHospitalAdapter.setHotHospitalReq(hotHospitalRep);
                        } else {
                            PromptUtils.showToast(hotHospitalRep.errMsg);
                        }
                    }
                });

    }

    /**
     * Description:获取热门科室
     */
    private void getHomeDepartment() {
        // Failures are ignored, so the department row keeps whatever tiles it last showed.
        ApiManager.getApiService().v2_homeDepartment()
                .compose(new RxTransformer<HomeDepartmentRep>())
                .subscribe(new ApiSubscriber<HomeDepartmentRep>() {

                    @Override
                    public void onFailed(Throwable msg) {

                    }

                    @Override
                    public void onSuccess(HomeDepartmentRep req) {
                        // Only the data list is handed on. addDepartment rebuilds the row from it.
                        addDepartment(req.data);
                    }
                });
    }

    /**
     * Description:Banner页面
     */

    private void getBanner() {
        ApiManager.getApiService().banner("2").compose(new RxTransformer<BannerRep>())
                .subscribe(new ApiSubscriber<BannerRep>() {
                    @Override
                    public void onFailed(Throwable msg) {

                    }

                    @Override
                    public void onSuccess(BannerRep req) {
                        // Stored so the click listener, created below, reads the current response
                        // and not the one from when it was first set.
                        mBannerRep = req;
                        // Clearing before refilling stops a refresh from adding new URLs after the
                        // old ones.
                        mBannerList.clear();
                        for (BannerRep.BannerData imageData : req.data) {
                            mBannerList.add(imageData.photo);
                        }
                        // The loader, images, timing and listener are set again on every response,
                        // and start() is called only after all of them are set.
                        mBanner.setImageLoader(new GlideImageLoader());
                        mBanner.setImages(mBannerList);
                        mBanner.isAutoPlay(true);
                        // Auto-play shows each slide for 4000 ms.
                        mBanner.setDelayTime(4000);
                        mBanner.setIndicatorGravity(7);
                        mBanner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // Channel "1" opens login when logged out and the membership card
                                // when logged in. Channel "2" opens article detail, passing that
                                // entry's channel_id as "article_id". For example, a tap at
                                // position 1 whose entry has channel "2" opens
                                // InformationDetailActivity for entry 1's channel_id.
                                if (mBannerRep.data.get(position).channel.equals("1")) {
                                    if (!UserManager.isUserLogin()) {
                                        getContext().startActivity(new Intent(getContext(),
                                                LoginActivity.class));
                                    } else {
                                        getContext().startActivity(new Intent(getContext(),
                                                VipCardActivity.class));
                                    }
                                } else if (mBannerRep.data.get(position)
                                        .channel.equals("2")) {
                                    getContext().startActivity(new Intent(getContext(),
                                            InformationDetailActivity.class)
                                            .putExtra("article_id", mBannerRep.data.get(position)
                                                    .channel_id));
                                }
                                ((Activity) getContext()).overridePendingTransition(R.anim
                                        .in_right, R.anim.anim_no);
                            }
                        });
                        mBanner.start();
                    }
                });
    }

    /**
     * Description:推荐商品
     */
    private void getHotRecommend() {
        ApiManager.getApiService().v2_hotRecommend()
                .compose(new RxTransformer<HotRecommendRep>())
                .subscribe(new ApiSubscriber<HotRecommendRep>() {
                    @Override
                    public void onFailed(Throwable msg) {

                    }

                    @Override
                    public void onSuccess(HotRecommendRep req) {
                        addRecommend(req);
                    }
                });
    }

    /**
     * Description:查询会员服务，按状态进入问诊、会员卡或群聊
     */
    private void getVipService() {
        // The request sends the stored header access token. A failure is silently ignored, so
        // nothing opens.
        ApiManager.getApiService().vipService(UserManager.getHeadAccessToken())
                .compose(new RxTransformer<VipServiceRep>())
                .subscribe(new ApiSubscriber<VipServiceRep>() {
                    @Override
                    public void onFailed(Throwable msg) {

                    }

                    @Override
                    public void onSuccess(final VipServiceRep vipServiceRep) {
                        // status 1 with count above 1 opens the consultation screen. status 1 with
                        // count 0 or 1 opens the membership card. Any other status connects to
                        // chat. For example, status 1 and count 2 gives AskDoctorActivity, while
                        // status 1 and count 1 gives VipCardActivity.
                        if (vipServiceRep.data.status == 1) {
                            if (vipServiceRep.data.count > 1) {
                                startActivity(new Intent(getActivity(), AskDoctorActivity.class));
                                getActivity().overridePendingTransition(R.anim.in_right, R.anim
                                        .anim_no);
                            } else {
                                // Started through the context cast to Activity, the same host
                                // activity as getActivity().
                                getContext().startActivity(new Intent(getContext(),
                                        VipCardActivity.class));
                                ((Activity) getContext()).overridePendingTransition(R.anim
                                        .in_right, R.anim.anim_no);
                            }
                        } else {
                            // Connects with the stored chat token before opening the chat. On
                            // success, the returned user id, the nickname and the avatar become
                            // the current user info, and that info is attached to outgoing
                            // messages. Then the group chat named in this response opens. A
                            // connect error or a rejected token only shows a toast.
                            RongIM.connect(UserManager.getRongToken(), new RongIMClient
                                    .ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    PromptUtils.showToast("RongToken:error" + UserManager
                                            .getRongToken());
                                }

                                @Override
                                public void onSuccess(String s) {
                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo
                                            (s, UserManager.getNickName(), Uri.parse(UserManager
                                                    .getAvatar())));
                                    // Set before the chat opens, so the user info set above goes
                                    // with every message sent in it.
                                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                                    RongIM.getInstance().startGroupChat(getContext(),
                                            vipServiceRep.data.group_id, vipServiceRep.data.title);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    PromptUtils.showToast("聊天连接失败，请重试");
                                }
                            });
                        }
                    }
                });
    }
}
