/*
 * Home screen. It shows a banner carousel filled from the hot-recommend request, a physical-exam
 * preview (PEView), and entry points for search, messages, exams, video doctors, picture
 * consultation and online customer service. Login-gated actions send logged-out users to
 * LoginActivity. Picture consultation asks for the VIP service status and then opens a Rong group
 * chat, the ask-doctor screen, or a dialog. refresh() reloads the banner data and the exam
 * preview; onFinishInflate calls it once, except in edit mode.
 */
package com.android.sensu.medical.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.AskDoctorActivity;
import com.android.sensu.medical.activity.DoctorActivity;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.MsgActivity;
import com.android.sensu.medical.activity.PEActivity;
import com.android.sensu.medical.activity.SearchActivity;
import com.android.sensu.medical.activity.VipCardActivity;
import com.android.sensu.medical.base.IRefreshView;
import com.android.sensu.medical.event.GotoPE;
import com.android.sensu.medical.image.Banner;
import com.android.sensu.medical.image.GlideImageLoader;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.HotRecommendRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.VipServiceRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.PEView;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.listener.OnBannerListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MainHomeView extends ConstraintLayout implements View.OnClickListener, IRefreshView {
    private PEView mPE;
    private Banner mBanner;
    /**
     * Photo URLs shown by the banner. The list is cleared and refilled on each successful fetch,
     * in the same order as the response data.
     */
    private ArrayList<String> mBannerList = new ArrayList<>();

    public MainHomeView(Context context) {
        super(context);
    }

    public MainHomeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainHomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBanner = findViewById(R.id.banner);
        // The banner is started with the empty list so it has a valid state before any data
        // arrives.
        mBanner.setImages(mBannerList);
        mBanner.start();
        findViewById(R.id.rl_search).setOnClickListener(this);
        findViewById(R.id.msg_layout).setOnClickListener(this);
        findViewById(R.id.ll_physical_examination).setOnClickListener(this);
        findViewById(R.id.ll_doc_op).setOnClickListener(this);
        findViewById(R.id.ll_contact_video).setOnClickListener(this);
        findViewById(R.id.ll_contact_picture).setOnClickListener(this);
        findViewById(R.id.online_doctor).setOnClickListener(this);
        findViewById(R.id.tv_more_pe).setOnClickListener(this);
        mPE = findViewById(R.id.v_pe);

        // In the layout editor's edit mode, the network loads in refresh() are skipped.
        if (isInEditMode()) return;
        refresh();
    }

    /**
     * Reloads the banner data and re-initialises the exam preview. The in-main flag is set before
     * initData on each call.
     */
    @Override
    public void refresh() {
        getHotRecommend();
        mPE.setInMain(true);
        mPE.initData();
    }

    /**
     * Same badge rule as the doctor view: nonzero shows the count, and 0 makes the badge INVISIBLE
     * while keeping its space.
     */
    public void setMsgStatus(int status) {
        findViewById(R.id.msg_tips).setVisibility(status != 0 ? VISIBLE : INVISIBLE);
        ((TextView) findViewById(R.id.msg_tips)).setText(String.valueOf(status));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search:
                getContext().startActivity(new Intent(getContext(), SearchActivity.class).putExtra("type", "1"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.msg_layout:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), MsgActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
                break;
            case R.id.ll_physical_examination:
            case R.id.tv_more_pe:
                // Both exam entries post GotoPE on the default EventBus instead of starting an
                // activity, so whatever subscribes to that event handles the navigation.
                EventBus.getDefault().post(new GotoPE());
                break;
            case R.id.ll_doc_op:
                // The offline-doctor entry only shows a toast.
                PromptUtils.showToast(R.string.contact_offline_not_finish);
                break;
            case R.id.ll_contact_video:
                getContext().startActivity(new Intent(getContext(), DoctorActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.ll_contact_picture:
                // The analytics event is logged before the login check, so taps by logged-out
                // users are counted too.
                MobclickAgent.onEvent(getContext(), "home_online_chick");
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                } else {
                    getVipService();
                }
                break;
            case R.id.online_doctor:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                } else {
                    initUdesk();
                }
                break;
        }
    }

    /**
     * Fetches Udesk credentials with the user's access token, then clears the product message,
     * initialises the SDK with uuid, sign and timestamp, sets the customer info and enters the
     * chat. Init comes before the customer info and chat entry. On failure nothing happens.
     */
    private void initUdesk() {
        ApiManager
                .getApiService()
                .initUdesk(UserManager.getHeadAccessToken(), new HashMap<String, Object>())
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {
                        UdeskSDKManager.getInstance().setProductMessage(null);
                        UdeskSDKManager.getInstance().init(getContext(), initUdeskRep.data.uuid, initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().entryChat(getContext(), "xitong");
                    }

                    @Override
                    public void onFailed(Throwable throwable) { }
                });
    }

    /**
     * Loads the recommended items and rebuilds the banner from their photos. Each banner position
     * is tied to the response item at the same index.
     */
    private void getHotRecommend() {
        ApiManager
                .getApiService()
                .v2_hotRecommend()
                .compose(new RxTransformer<HotRecommendRep>())
                .subscribe(new ApiSubscriber<HotRecommendRep>() {
                    @Override
                    public void onSuccess(final HotRecommendRep hotRecommendRep) {
                        // The list is cleared before the size check, so an empty response returns
                        // with mBannerList empty and the banner is not reconfigured.
                        mBannerList.clear();
                        if (hotRecommendRep.data.size() >= 1) {
                        } else {
                            return;
                        }

                        // Adds one photo per item in response order. This keeps banner positions
                        // aligned with hotRecommendRep.data for the click handler.
                        for (HotRecommendRep.HotRecommendDate i : hotRecommendRep.data) {
                            mBannerList.add(i.photo);
                        }
                        //设置图片加载器
                        mBanner.setImageLoader(new GlideImageLoader());
                        //设置图片集合
                        mBanner.setImages(mBannerList);
                        //设置是否自动轮播（不设置则默认自动）
                        mBanner.isAutoPlay(true);
                        //设置轮播时间
                        mBanner.setDelayTime(4000);
                        //设置指示器位置（当banner模式中有指示器时）
                        mBanner.setIndicatorGravity(6);
                        //设置点击
                        mBanner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void OnBannerClick(int position) {
                                // The position indexes the response data. For example, a click at
                                // position 2 sends data.get(2).product_id as "goods_id" to
                                // PEActivity.
                                getContext().startActivity(new Intent(getContext(), PEActivity.class)
                                        .putExtra("goods_id", hotRecommendRep.data.get(position).product_id));
                                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                            }
                        });
                        //banner设置方法全部调用完毕时最后调用
                        mBanner.start();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // On failure the banner is given the current list again, which may still
                        // hold photos from an earlier success.
                        mBanner.setImages(mBannerList);
                    }
                });
    }

    /**
     * Decides what picture consultation opens. A status other than 1 connects to Rong IM and opens
     * the group chat. Status 1 is handled by the "tips" value.
     */
    private void getVipService() {
        ApiManager
                .getApiService()
                .vipService(UserManager.getHeadAccessToken())
                .compose(ApiTransformer.<VipServiceRep>create())
                .subscribe(new ApiSubscriber<VipServiceRep>() {
                    @Override
                    public void onSuccess(final VipServiceRep vipServiceRep) {
                        if (vipServiceRep.data.status != 1) {
                            RongIM.connect(UserManager.getRongToken(), new RongIMClient.ConnectCallback() {
                                @Override
                                public void onTokenIncorrect() {
                                    // A rejected token only shows a toast. Other connection errors
                                    // show a toast too.
                                    PromptUtils.showToast("RongToken:error");
                                }

                                @Override
                                public void onSuccess(String s) {
                                    // Shared chat state and the service end time are stored on
                                    // InquiryDataManager before the chat opens, so other code can
                                    // read them.
                                    InquiryDataManager.getInstance().mIsChat = true;
                                    InquiryDataManager.getInstance().mEndTime = vipServiceRep.data.end_time;
                                    // The current user is identified by the id returned from
                                    // connect, along with the stored nickname and avatar.
                                    // Attaching user info makes it travel with sent messages.
                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo(s, UserManager.getNickName(), Uri.parse(UserManager.getAvatar())));
                                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                                    // Opens the group named by group_id, with the service title.
                                    RongIM.getInstance().startGroupChat(getContext(), vipServiceRep.data.group_id, vipServiceRep.data.title);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    PromptUtils.showToast("聊天连接失败，请重试");
                                }
                            });
                        } else {
                            // Tips "1" opens the ask-doctor screen when count is above 0, and
                            // shows the buy prompt otherwise. Tips "2" and "3" show tips_msg, and
                            // "3" also logs a busy event. Any other tips value does nothing.
                            if (vipServiceRep.data.tips.equals("1")) {
                                if (vipServiceRep.data.count > 0) {
                                    getContext().startActivity(new Intent(getContext(), AskDoctorActivity.class));
                                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                                } else {
                                    showDialogConsult();
                                }
                            } else if (vipServiceRep.data.tips.equals("2")) {
                                showDialog(vipServiceRep.data.tips_msg);
                            } else if (vipServiceRep.data.tips.equals("3")) {
                                MobclickAgent.onEvent(getContext(), "home_online_busy");
                                showDialog(vipServiceRep.data.tips_msg);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) { }
                });
    }

    /**
     * Shows a title-less dialog with msg and an OK button that dismisses it.
     */
    private void showDialog(String msg) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tips);
        ((TextView) dialog.findViewById(R.id.tips_msg)).setText(msg);
        dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The window attributes are changed after show(), making the dialog full width and
        // centred.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);
    }

    // 问题数不够
    private void showDialogConsult() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_consult_count);
        dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.go_buy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), VipCardActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(p);
    }
}
