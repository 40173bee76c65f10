/*
 * Shows three coupon pages in a ViewPager, each a CouponView, switched by three tabs that stay in
 * step with swipes, plus a dialog for redeeming a code. Tab clicks change the page state. Each
 * click clears every tab's selection, selects its own tab, moves the pager and asks that page's
 * view to load with its status value ("1", "2" or "3" for pages 0 to 2). Only the first page
 * starts with its get-coupon control shown. That control is turned off when another tab is chosen,
 * and turned back on when its own tab is chosen, a code is redeemed or a refresh notice arrives.
 * The activity adds itself as a watcher of WatchedImp in onCreate and removes itself again in
 * onDestroy.
 */
package com.android.sensu.medical.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.control.Watcher;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ApiTransformer;
import com.android.sensu.medical.view.CouponView;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements View.OnClickListener, Watcher {

    /**
     * Holds the three page views in page order. Indexes 0, 1 and 2 line up with the unused, used
     * and past tabs and with the pager positions, so onClick and onPageSelected both rely on this
     * order.
     */
    private List<View> mViewList = new ArrayList<>();

    private ViewPagerAdapter mViewPagerAdapter;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        WatchedImp.getInstance().addWatcher(this);
        if (mTitleView != null) {
            mTitleView.setTitle("优惠券");
        }
        initViews();
    }

    private void initViews() {
        // Must run before the adapter is created, since the adapter is given this list of pages.
        addViewList();
        mViewPager = findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // The page count given to the adapter is the list size, which is 3.
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe acts as a tap on the page's tab. A tapped tab is already selected, so its
                // page is not loaded twice.
                View tab = findViewById(new int[]{R.id.unused_coupon, R.id.used_coupon, R.id.past_coupon}[position]);
                // Example: a swipe to position 1 finds used_coupon unselected and runs onClick on
                // it, which selects that tab and loads page 1 with "2".
                if (!tab.isSelected()) {
                    onClick(tab);
                }
            }
        });
        // Only the first page is loaded up front. The other pages call initData when their tab is
        // tapped or their page is swiped to.
        mViewPager.setCurrentItem(0);
        ((CouponView)mViewList.get(0)).initData("1");
        // resetTitle clears all three tabs, so the next line leaves only the first tab selected at
        // start.
        resetTitle();
        findViewById(R.id.unused_coupon).setSelected(true);
        findViewById(R.id.unused_coupon).setOnClickListener(this);
        findViewById(R.id.used_coupon).setOnClickListener(this);
        findViewById(R.id.past_coupon).setOnClickListener(this);
        findViewById(R.id.convert).setOnClickListener(this);
    }

    /**
     * Inflates three CouponView pages with no parent; only the first, i == 0, starts with its
     * get-coupon control shown.
     */
    private void addViewList() {
        for (int i = 0; i < 3; i++) {
            CouponView view = (CouponView) LayoutInflater.from(this).inflate(R.layout.coupon_view, null);
            if (i == 0) {
                view.setGetCouponShow(true);
            } else {
                view.setGetCouponShow(false);
            }
            mViewList.add(view);
        }
    }

    /**
     * Clears selection on all three tabs. Every tab branch of onClick calls it before selecting
     * its own tab, so at most one tab ends up selected.
     */
    private void resetTitle() {
        findViewById(R.id.unused_coupon).setSelected(false);
        findViewById(R.id.used_coupon).setSelected(false);
        findViewById(R.id.past_coupon).setSelected(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unused_coupon:
                resetTitle();
                findViewById(R.id.unused_coupon).setSelected(true);
                // Page 0 is loaded with status "1" and gets its get-coupon control back, since the
                // other two branches turn it off.
                mViewPager.setCurrentItem(0);
                ((CouponView)mViewList.get(0)).initData("1");
                ((CouponView)mViewList.get(0)).setGetCouponShow(true);
                break;
            case R.id.used_coupon:
                resetTitle();
                findViewById(R.id.used_coupon).setSelected(true);
                // Loads page 1 with "2"; the control hidden here is page 0's.
                mViewPager.setCurrentItem(1);
                ((CouponView)mViewList.get(1)).initData("2");
                ((CouponView)mViewList.get(0)).setGetCouponShow(false);
                break;
            case R.id.past_coupon:
                resetTitle();
                findViewById(R.id.past_coupon).setSelected(true);
                // The same steps for page 2 with status "3", again hiding page 0's control.
                mViewPager.setCurrentItem(2);
                ((CouponView)mViewList.get(2)).initData("3");
                ((CouponView)mViewList.get(0)).setGetCouponShow(false);
                break;
            // The convert button opens the redeem dialog instead of switching pages.
            case R.id.convert:
                showConvertDialog();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the out_right exit animation applies to this closing.
        overridePendingTransition(0, R.anim.out_right);
    }

    /**
     * Builds a title-less dialog from dialog_convert_vip. Its convert button sends the typed code
     * to couponCdk and closes the dialog; the code is sent as typed, empty text included.
     */
    private void showConvertDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_convert_vip);
        TextView tipsMsg = dialog.findViewById(R.id.tips_msg);
        tipsMsg.setText("请输入优惠券兑换码");
        dialog.findViewById(R.id.convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponCdk(((EditText) dialog.findViewById(R.id.cdk_edit)).getText().toString());
                dialog.dismiss();
            }
        });
        // Width and gravity are set on the window's attributes after show, so the dialog spans the
        // screen width and sits centred.
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Only REFRESH_COUPON is handled: it reloads page 0 with "1" and shows its get-coupon control.
     * Any other key is ignored.
     */
    @Override
    public void notify(IssueKey key, Object data) {
        if(key == IssueKey.REFRESH_COUPON) {
            // The size check skips the reload while mViewList is not yet filled, since the watcher
            // is added before initViews runs.
            if(mViewList.size() > 1) {
                ((CouponView)mViewList.get(0)).initData("1");
                ((CouponView)mViewList.get(0)).setGetCouponShow(true);
            }
        }
    }

    private void couponCdk(String cdk) {
        // Sends the code with the user's access token. The request goes through ApiTransformer,
        // and its result reaches one of the two callbacks below.
        ApiManager.getApiService().couponCdk(UserManager.getHeadAccessToken(), cdk).compose(ApiTransformer.<BaseRep>create()).subscribe(new ApiSubscriber<BaseRep>() {
            @Override
            public void onSuccess(BaseRep rep) {
                // On success the server's message is shown as a toast and page 0 is reloaded,
                // whichever tab is selected.
                PromptUtils.showToast(rep.errMsg);
                ((CouponView)mViewList.get(0)).initData("1");
                ((CouponView)mViewList.get(0)).setGetCouponShow(true);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, matching the addWatcher in onCreate.
        WatchedImp.getInstance().removeWatcher(this);
        super.onDestroy();
    }
}
