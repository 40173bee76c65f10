/*
 * Builds the "mine" tab: a pull-to-refresh panel with the user's header, a consult-count label and
 * a grid of entries that open other screens. After inflation it finds the child views, routes
 * every entry's click to onClick and runs refresh() once. refresh() and each pull-down gesture run
 * the same three steps: fill the header from UserManager's local state, then ask the server for
 * the VIP consult count and the pay counts. Most entries check UserManager.isUserLogin() and open
 * the login screen instead when no user is logged in. The host Context has to be an Activity,
 * because transitions are set through a cast.
 */
package com.android.sensu.medical.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.CollectionActivity;
import com.android.sensu.medical.activity.CouponActivity;
import com.android.sensu.medical.activity.InquiryOrderActivity;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.MsgActivity;
import com.android.sensu.medical.activity.OrderActivity;
import com.android.sensu.medical.activity.SettingActivity;
import com.android.sensu.medical.activity.UserInfoActivity;
import com.android.sensu.medical.activity.VipCardActivity;
import com.android.sensu.medical.activity.contract.ContractListActivity;
import com.android.sensu.medical.activity.contract.ReportActivity;
import com.android.sensu.medical.base.IRefreshView;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.PayNumRep;
import com.android.sensu.medical.response.VipInfoRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.andview.refreshview.XRefreshView;

public class MainMineView extends LinearLayout implements View.OnClickListener, IRefreshView {

    /**
     * These view references are null until onFinishInflate assigns them, so setUserInfo and
     * refresh() must not run earlier.
     */
    private TextView mUserName;
    private TextView mUserDesc;
    private XRefreshView mXRefreshView;
    private ImageView mHeadView;
    private ImageView mIVVip;

    public MainMineView(Context context) {
        super(context);
    }

    public MainMineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This has to run before setXRefreshViewListener below, because it is the step that
        // assigns mXRefreshView.
        initRefreshView();
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserDesc = (TextView) findViewById(R.id.tv_desc);
        mHeadView = (ImageView) findViewById(R.id.head);
        mIVVip = (ImageView) findViewById(R.id.vip);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.tv_collect).setOnClickListener(this);
        findViewById(R.id.tv_coupon).setOnClickListener(this);
        findViewById(R.id.tv_contract).setOnClickListener(this);
        findViewById(R.id.tv_pe_order).setOnClickListener(this);
        findViewById(R.id.video_contract).setOnClickListener(this);
        findViewById(R.id.tv_report).setOnClickListener(this);
        findViewById(R.id.vip_layout).setOnClickListener(this);
        findViewById(R.id.msg_layout).setOnClickListener(this);
        findViewById(R.id.head).setOnClickListener(this);
        findViewById(R.id.user_name).setOnClickListener(this);
        findViewById(R.id.tv_desc).setOnClickListener(this);
        // A pull-down repeats the same three steps as refresh(), written out inline.
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                setUserInfo();
                getVipInfo();
                getPayNum();
                // The spinner stops after a fixed 1000 ms, whether or not the two network calls
                // have returned. The Handler is created during inflation on the UI thread, so the
                // Runnable runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isPullDown) {
                super.onLoadMore(isPullDown);
            }
        });
        // Runs last, once every field above is assigned, because setUserInfo writes to mUserName,
        // mUserDesc, mIVVip and mHeadView.
        refresh();
    }

    /**
     * Shows the unread badge only for a non-zero count and writes the number into it, e.g. 3 shows
     * "3". With 0 the badge becomes INVISIBLE, so it still keeps its space in the layout.
     */
    public void setMsgStatus(int type) {
        findViewById(R.id.msg_tips).setVisibility(type != 0 ? VISIBLE : INVISIBLE);
        ((TextView) findViewById(R.id.msg_tips)).setText(String.valueOf(type));
    }

    /**
     * 下拉刷新控件
     */
    private void initRefreshView() {
        // Sets up the pull-to-refresh container. Pull-down refresh is on and pull-up loading is
        // off, so only onRefresh in the listener does any work.
        mXRefreshView = (XRefreshView) findViewById(R.id.mine_refresh_view);
        //允许水平移动
        mXRefreshView.setMoveForHorizontal(true);
        //允许可以下拉刷新
        mXRefreshView.setPullRefreshEnable(true);
        //是否允许上拉加载更多
        mXRefreshView.setPullLoadEnable(false);
        //是否自动加载更多
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        //允许释放加载更多
        mXRefreshView.enableReleaseToLoadMore(true);
        //允许上拉滚动
        mXRefreshView.enableRecyclerViewPullUp(true);
        //允许加载完毕后上拉
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }


    @Override
    public void onClick(View v) {
        // Each case launches one screen. Targets slide in with in_right, and the login screen
        // slides up with in_bottom. Any id not listed here is ignored.
        switch (v.getId()) {
            case R.id.login_text:
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                break;
            case R.id.head:
            case R.id.user_name:
            case R.id.tv_desc:
                // This login gate repeats in most cases below. A logged-in user goes to the target
                // screen; anyone else is sent to LoginActivity, so the target screens are only
                // reached with a session.
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), UserInfoActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.msg_layout:
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), MsgActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.setting:
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.tv_collect:
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), CollectionActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.tv_contract:
                if (UserManager.isUserLogin()) {
                    // Unlike the other targets, this start sets no custom transition, so the
                    // default window animation plays.
                    getContext().startActivity(new Intent(getContext(), ContractListActivity.class));
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.tv_coupon:
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), CouponActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.tv_pe_order:
                if (UserManager.isUserLogin()) {
                    // The physical-exam order list is opened with order_type "0".
                    getContext().startActivity(new Intent(getContext(), OrderActivity.class).putExtra("order_type", "0"));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.tv_report:
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), ReportActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.user_info_layout:
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), VipCardActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.video_contract:
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), InquiryOrderActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.vip_layout:
                if (UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), VipCardActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
        }
    }


    /**
     * Reads the header only from local UserManager state, with no network call, so it is cheap to
     * repeat on every refresh. The VIP icon is hidden in both branches.
     */
    public void setUserInfo() {
        if (UserManager.isUserLogin()) {
            mUserDesc.setText("查看并编辑个人资料");
            mUserName.setText(UserManager.getNickName());
            mIVVip.setVisibility(GONE);
            // The background is cleared so the round placeholder from the logged-out branch does
            // not show around the avatar.
            mHeadView.setBackground(null);
            // With an empty avatar URL no image is loaded, so mHeadView keeps whatever image it
            // last had, possibly the not-logged-in placeholder.
            if (!TextUtils.isEmpty(UserManager.getAvatar()))
                ImageUtils.loadCycleImageView(getContext(), UserManager.getAvatar(), mHeadView);
        } else {
            mIVVip.setVisibility(GONE);
            mUserName.setText(R.string.login);
            mUserDesc.setText(R.string.click_to_login);
            // The logged-out branch puts back the round background and the placeholder image that
            // the logged-in branch replaced.
            mHeadView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_cycle_user_head));
            mHeadView.setImageResource(R.drawable.ic_not_logged_in);
        }
    }

    public void getVipInfo() {
        // Fetches the consult count with the access token from UserManager. The count is read as a
        // string with a "次" suffix: a count of "5" becomes "5次", and an empty or null count shows
        // "0次".
        ApiManager.getApiService().vipInfo(UserManager.getHeadAccessToken())
                .compose(new RxTransformer<>()).subscribe(new ApiSubscriber<VipInfoRep>(false) {
            @Override
            public void onSuccess(VipInfoRep rep) {
                if (!TextUtils.isEmpty(rep.data.count))
                    ((TextView) findViewById(R.id.consult_count)).setText(rep.data.count + "次");
                else
                    ((TextView) findViewById(R.id.consult_count)).setText("0次");
            }

            // On failure the label is also set to "0次", so each call ends with a value on screen
            // instead of the previous one.
            @Override
            public void onFailed(Throwable e) {
                ((TextView) findViewById(R.id.consult_count)).setText("0次");
            }
        });
    }

    /**
     * Requests the pay counts with the same access token. This call uses ApiTransformer.create()
     * where getVipInfo uses RxTransformer, and its failures leave the view unchanged.
     */
    public void getPayNum() {
        ApiManager.getApiService().payNum(UserManager.getHeadAccessToken()).
                compose(ApiTransformer.<PayNumRep>create()).subscribe(new ApiSubscriber<PayNumRep>(false) {
            @Override
            public void onSuccess(PayNumRep rep) {
                rep.data.physical_num.equals("0");
                rep.data.video_num.equals("0");
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    @Override
    public void refresh() {
        // This is the IRefreshView entry point, also run at the end of onFinishInflate. The two
        // requests are sent at once and their results can arrive in either order, since each
        // writes its own views.
        setUserInfo();
        getVipInfo();
        getPayNum();
    }
}
