/*
 * Shows health-check orders in four ViewPager pages backed by OrderView instances, each paired
 * with a tab: all_order, wait_pay_order, wait_expense and finish_order. Selecting a page, by tap
 * or swipe, clears every tab's selected state and marks its own tab. It then moves the pager and
 * calls initData with the page index so that OrderView loads its list. An order_type extra of "0"
 * to "3" picks the starting page. The activity also serves as each OrderView's contact listener:
 * talkTo fetches chat credentials and opens a customer-service chat about the order's goods. A
 * NetworkStatus event reloads the current page.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import cn.udesk.UdeskSDKManager;
import cn.udesk.model.ProductMessage;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.OrderAdapter;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.event.NetworkStatus;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.PeOrderRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.OrderView;
import com.android.sensu.medical.widget.NoNetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderActivity extends BaseActivity implements View.OnClickListener, OrderAdapter.OnContactClick {

    /**
     * Intent extra key. A value of "0" to "3" selects and loads that page; any other non-null
     * value leaves every tab unselected and loads nothing here.
     */
    public static final String ORDER_TYPE = "order_type";

    private ViewPager mViewPager;
    private String mOrderType;
    private NoNetView mNetError;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * The four OrderView pages in tab order. Index i is both the pager position and the type
     * passed to initData.
     */
    private List<View> mViewList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        if (mTitleView != null)
            mTitleView.setTitle("体检订单");

        initViews();
    }

    private void initViews() {

        mNetError = (NoNetView) findViewById(R.id.v_nonet);
        mNetError.refreshNet();

        mOrderType = getIntent().getStringExtra(ORDER_TYPE);

        //为列表添加数据
        initViewList();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        // Registered before the starting page is chosen, so the setCurrentItem calls below also
        // reach this listener.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe acts as a tap on the page's tab. A tapped tab is already selected, so its
                // page is not loaded twice.
                View tab = findViewById(new int[]{R.id.all_order, R.id.wait_pay_order, R.id.wait_expense, R.id.finish_order}[position]);
                if (!tab.isSelected()) {
                    onClick(tab);
                }
            }
        });

        // Starts from no tab selected, so the branch below decides the only selected tab.
        resetTitle();

        if (mOrderType != null) { // 根据传入的订单类别选中对应页
            // Each branch marks its tab before moving the pager. The listener then finds the tab
            // already selected and skips onClick, so initData loads the page only once.
            if (mOrderType.equals("0")) {
                findViewById(R.id.all_order).setSelected(true);
                mViewPager.setCurrentItem(0);
                ((OrderView) (mViewList.get(0))).initData(0, this);
            } else if (mOrderType.equals("1")) {
                findViewById(R.id.wait_pay_order).setSelected(true);
                mViewPager.setCurrentItem(1);
                ((OrderView) (mViewList.get(1))).initData(1, this);
            } else if (mOrderType.equals("2")) {
                findViewById(R.id.wait_expense).setSelected(true);
                mViewPager.setCurrentItem(2);
                ((OrderView) (mViewList.get(2))).initData(2, this);
            } else if (mOrderType.equals("3")) {
                findViewById(R.id.finish_order).setSelected(true);
                mViewPager.setCurrentItem(3);
                ((OrderView) (mViewList.get(3))).initData(3, this);
            }
        } else {
            // With no extra, page 0 and its tab are marked without an initData call here.
            findViewById(R.id.all_order).setSelected(true);
            mViewPager.setCurrentItem(0);
        }

        findViewById(R.id.all_order).setOnClickListener(this);
        findViewById(R.id.wait_pay_order).setOnClickListener(this);
        // wait_check_order and cancel_order get this listener and are cleared by resetTitle.
        // onClick has no case for them and no page matches them, so tapping them falls to the
        // default branch.
        findViewById(R.id.wait_check_order).setOnClickListener(this);
        findViewById(R.id.wait_expense).setOnClickListener(this);
        findViewById(R.id.finish_order).setOnClickListener(this);
        findViewById(R.id.cancel_order).setOnClickListener(this);
    }

    private void resetTitle() {

        findViewById(R.id.all_order).setSelected(false);
        findViewById(R.id.wait_pay_order).setSelected(false);
        findViewById(R.id.wait_check_order).setSelected(false);
        findViewById(R.id.wait_expense).setSelected(false);
        findViewById(R.id.finish_order).setSelected(false);
        findViewById(R.id.cancel_order).setSelected(false);
    }

    private void initViewList() {

        // Four pages, one per tab. Each view is inflated without a parent, and ViewPagerAdapter
        // attaches it.
        for (int i = 0; i < 4; i++) {

            OrderView orderView = (OrderView) LayoutInflater.from(this).inflate(R.layout.order_view, null);
            mViewList.add(orderView);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.all_order:

                // All tabs are cleared first so exactly one stays selected. Example: a swipe to
                // position 2 finds wait_expense unselected and calls onClick with it; that case
                // marks the tab, setCurrentItem(2) is already current, and initData(2) loads the
                // list once.
                resetTitle();
                findViewById(R.id.all_order).setSelected(true);
                mViewPager.setCurrentItem(0);
                ((OrderView) (mViewList.get(0))).initData(0, this);

                break;

            case R.id.finish_order:

                resetTitle();
                findViewById(R.id.finish_order).setSelected(true);
                mViewPager.setCurrentItem(3);
                ((OrderView) (mViewList.get(3))).initData(3, this);

                break;

            case R.id.wait_expense:

                resetTitle();
                findViewById(R.id.wait_expense).setSelected(true);
                mViewPager.setCurrentItem(2);
                ((OrderView) (mViewList.get(2))).initData(2, this);

                break;


            case R.id.wait_pay_order:

                resetTitle();
                findViewById(R.id.wait_pay_order).setSelected(true);
                mViewPager.setCurrentItem(1);
                ((OrderView) (mViewList.get(1))).initData(1, this);

                break;

            default:

                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish, so the closing screen slides out to the
        // right.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public void talkTo(PeOrderRep.PEOrderItem data) {
        initUdesk(data);
    }

    private void initUdesk(final PeOrderRep.PEOrderItem detail) {

        // The credential request sends an empty parameter map, so only the header token identifies
        // the user.
        Map<String, Object> params = new HashMap<>();

        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), params)
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {

                        // The SDK is initialised with the server-issued uuid, sign and timestamp
                        // on every contact tap. Product and customer details are then set, and
                        // finally the chat opens with the euid of the order's agent.
                        UdeskSDKManager.getInstance().init(OrderActivity.this, initUdeskRep.data.uuid,
                                initUdeskRep.data.sign, initUdeskRep.data.timestamp);

                        ProductMessage productMessage = new ProductMessage();
                        productMessage.setImgUrl(detail.getGoods_cover());
                        productMessage.setName(detail.getGoods_name());
                        productMessage.setUrl(detail.getGoods_url());

                        UdeskSDKManager.getInstance().setProductMessage(productMessage);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().entryChat(OrderActivity.this, detail.getAgent().getEuid());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // A failure shows the exception's own message as the toast.
                        PromptUtils.showToast(e.getMessage());
                    }
                });
    }

    /**
     * Reloads only the page currently shown, using its position as the initData type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStatus event) {

        ((OrderView) (mViewList.get(mViewPager.getCurrentItem()))).initData(mViewPager.getCurrentItem(), this);
    }
}
