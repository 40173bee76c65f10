/*
 * Builds the personal tab. It shows the login state, avatar and nickname from UserManager, plus a
 * remaining consultation count fetched from the server. A set of entries opens settings,
 * collections, order lists, the profile, login and VIP screens. onActivityCreated binds the views,
 * registers the fragment with the WatchedImp singleton and triggers the first load. Afterwards
 * both pull-to-refresh and a FRESH_USER_INFO notification rerun setUserInfo and getVipInfo. Most
 * entries first check UserManager.isUserLogin and send a logged-out user to LoginActivity instead
 * of the target screen.
 */
package com.android.sensu.medical.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.CollectionActivity;
import com.android.sensu.medical.activity.DnaOrderActivity;
import com.android.sensu.medical.activity.InquiryOrderActivity;
import com.android.sensu.medical.activity.InsuranceOrderActivity;
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.OrderActivity;
import com.android.sensu.medical.activity.OrderRefundActivity;
import com.android.sensu.medical.activity.SettingActivity;
import com.android.sensu.medical.activity.UserInfoActivity;
import com.android.sensu.medical.activity.VipCardActivity;
import com.android.sensu.medical.adapter.CenterAdapter;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.CustomLinearLayoutManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.VipInfoRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.andview.refreshview.XRefreshView;

/**
 * Acts as a Watcher so other code can make it reload after the account changes. The three view
 * fields below are only set from onActivityCreated on, so setUserInfo must not run before that.
 */
public class MineFg extends Fragment implements View.OnClickListener, Watcher {

    private XRefreshView mXRefreshView;
    private TextView mUserName;
    private TextView mLoginText;
    private ImageView mHeadView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fg_mine, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Views are bound here rather than in onCreateView because they are looked up through the host
     * activity, which only finds them once this fragment's layout is attached to it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is paired with removeWatcher in onDestroyView, so a notification is handled
        // only while this fragment's views exist.
        WatchedImp.getInstance().addWatcher(this);

        initRefreshView();
        // getActivity().findViewById searches the whole activity hierarchy and returns the first
        // match, so these ids must not be reused by another fragment shown in the same activity.
        mUserName = getActivity().findViewById(R.id.user_name);
        mLoginText = getActivity().findViewById(R.id.login_text);
        mHeadView = getActivity().findViewById(R.id.head);

        // Fills the header once before any refresh, so the first display already matches the login
        // state.
        setUserInfo();

        RecyclerView mCenterRecycle = getActivity().findViewById(R.id.center_recycle);
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(getContext());
        // The inner list's own scrolling is switched off through the custom layout manager; its
        // content comes once from CenterAdapter.
        customLinearLayoutManager.setScrollEnabled(false);
        mCenterRecycle.setLayoutManager(customLinearLayoutManager);
        mCenterRecycle.setAdapter(new CenterAdapter(getContext()));

        // Every entry shares this fragment as listener, and onClick dispatches on the view id.
        getActivity().findViewById(R.id.setting).setOnClickListener(this);
        getActivity().findViewById(R.id.my_collection).setOnClickListener(this);
        getActivity().findViewById(R.id.all_order).setOnClickListener(this);
        getActivity().findViewById(R.id.wait_pay_order).setOnClickListener(this);
        getActivity().findViewById(R.id.wait_check_order).setOnClickListener(this);
        getActivity().findViewById(R.id.finish_order).setOnClickListener(this);
        getActivity().findViewById(R.id.refund_order).setOnClickListener(this);
        getActivity().findViewById(R.id.order_medical_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.order_inquiry_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.order_insurance_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.order_dna_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.info_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.login_text).setOnClickListener(this);
        getActivity().findViewById(R.id.vip_layout).setOnClickListener(this);

        // Pull-down refresh reloads the header and the VIP count. It then ends the refresh
        // animation after a fixed 1000 ms, whether or not the VIP request has returned.
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                setUserInfo();
                getVipInfo();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
            }
        });
        // First VIP request. It is sent regardless of login state, with whatever token UserManager
        // returns.
        getVipInfo();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views go away, so a later FRESH_USER_INFO cannot call setUserInfo
        // on views that have been destroyed.
        WatchedImp.getInstance().removeWatcher(this);
        super.onDestroyView();
    }

    /**
     * Configures the refresh container: pull-down refresh on, pull-up loading and auto load-more
     * off, horizontal moves allowed. The header and footer are the app's custom views.
     */
    private void initRefreshView() {
        mXRefreshView = getActivity().findViewById(R.id.mine_refresh_view);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.setAutoLoadMore(false);
        CustomHeader customHeader = new CustomHeader(getContext(), 1000);
        mXRefreshView.setCustomHeaderView(customHeader);
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    @Override
    public void onClick(View view) {
        // Each guarded entry follows one pattern: when logged out, open LoginActivity sliding in
        // from the bottom and return; otherwise open the target sliding in from the right. The
        // casts rely on getContext() being the host activity, which is the case for a fragment
        // hosted by an activity.
        switch (view.getId()) {
            // Settings open without a login check.
            case R.id.setting:
                getContext().startActivity(new Intent(getContext(), SettingActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.my_collection:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                getContext().startActivity(new Intent(getContext(), CollectionActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.all_order:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                // order_type is passed as a string: all_order and order_medical_layout send "0",
                // wait_pay_order "1", wait_check_order "2", finish_order "3".
                getContext().startActivity(new Intent(getContext(),OrderActivity.class).putExtra("order_type","0"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.wait_pay_order:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                getContext().startActivity(new Intent(getContext(),OrderActivity.class).putExtra("order_type","1"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.wait_check_order:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                getContext().startActivity(new Intent(getContext(),OrderActivity.class).putExtra("order_type","2"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.finish_order:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                getContext().startActivity(new Intent(getContext(),OrderActivity.class).putExtra("order_type","3"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.refund_order:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                getContext().startActivity(new Intent(getContext(),OrderRefundActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.order_medical_layout:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                // Same extra as all_order, so this entry opens the same order list.
                getContext().startActivity(new Intent(getContext(),OrderActivity.class).putExtra("order_type","0"));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.order_inquiry_layout:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                // These three cases launch through the fragment's own startActivity and
                // getActivity(), which starts the screen from the same host activity as the other
                // cases.
                startActivity(new Intent(getActivity(), InquiryOrderActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.order_insurance_layout:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                startActivity(new Intent(getActivity(), InsuranceOrderActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.order_dna_layout:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                    return;
                }
                startActivity(new Intent(getActivity(), DnaOrderActivity.class));
                getActivity().overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            // Uses if/else instead of an early return; the outcome is the same as in the other
            // guarded cases.
            case R.id.info_layout:
                if (!UserManager.isUserLogin()) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }else{
                    getContext().startActivity(new Intent(getContext(), UserInfoActivity.class));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
                break;

            // setUserInfo shows login_text only when logged out, so this case opens LoginActivity
            // without checking.
            case R.id.login_text:
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                break;

            // The VIP card screen opens without a login check.
            case R.id.vip_layout:
                getContext().startActivity(new Intent(getContext(), VipCardActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo() {
        // Logged in: show the nickname and hide the login prompt. The avatar is loaded only when a
        // URL is present; otherwise the head keeps its current image. Logged out: swap visibility
        // back and reset the head to the default drawable.
        if (UserManager.isUserLogin()) {
            mUserName.setVisibility(View.VISIBLE);
            mLoginText.setVisibility(View.GONE);
            mUserName.setText(UserManager.getNickName());
            if (!TextUtils.isEmpty(UserManager.getAvatar())) {
                ImageUtils.loadImageView(getContext(), UserManager.getAvatar(), mHeadView);
            }
        } else {
            mUserName.setVisibility(View.GONE);
            mLoginText.setVisibility(View.VISIBLE);
            mHeadView.setImageResource(R.drawable.resouce_user_head);
        }
    }

    /**
     * Requests VIP info with the stored access token and writes the consultation count into
     * consult_count. Failures are ignored, so the previous text stays on screen.
     */
    public void getVipInfo(){
        ApiManager.getApiService().vipInfo(UserManager.getHeadAccessToken())
                .compose(new RxTransformer<VipInfoRep>())
                .subscribe(new ApiSubscriber<VipInfoRep>(false) {
                    @Override
                    public void onSuccess(VipInfoRep response) {
                        // The response can arrive after the fragment is detached; with no activity
                        // there is no view to update.
                        if (getActivity() == null) {
                            return;
                        }
                        // TextUtils.isEmpty covers both null and "" and shows zero. For example,
                        // count "5" renders as 可咨询5次.
                        if(TextUtils.isEmpty(response.data.count)){
                            ((TextView)getActivity().findViewById(R.id.consult_count)).setText("可咨询0次");
                        }else {
                            ((TextView)getActivity().findViewById(R.id.consult_count)).setText("可咨询"+response.data.count+"次");
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    @Override
    public void notify(IssueKey key, Object value) {
        // Only FRESH_USER_INFO triggers work; other keys fall through the switch with no effect.
        switch (key) {
            case FRESH_USER_INFO:
                setUserInfo();
                getVipInfo();
                break;
        }
    }
}
