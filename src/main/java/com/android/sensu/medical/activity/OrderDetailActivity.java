/*
 * Shows one order's details on a single-page ViewPager and can open a customer-service chat about
 * the order's goods. The base activity's hooks drive it: initSelfView sets the title and builds
 * the page, loadData fetches the detail, and onNewIntent reads the extras and fetches again.
 * orderDetail checks the token, requests the detail by numeric order id, and either hands the
 * result to the OrderInfoView with this activity as contact listener, or shows the no-network view
 * whose retry calls orderDetail again. When the view calls talkTo, initUdesk gets signing data
 * from the server, initialises the Udesk SDK and enters a chat carrying the goods' cover, name and
 * link.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import cn.udesk.UdeskSDKManager;
import cn.udesk.model.ProductMessage;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.base.BaseFragmentActivity;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.PeOrderDetailRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.OrderInfoView;
import com.android.sensu.medical.widget.NoNetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDetailActivity extends BaseFragmentActivity implements OrderInfoView.OnContactClick {
    public static final String ORDER_TYPE = "order_type";
    public static final String COME_FROM = "come_from";

    private OrderInfoView mOrderInfoView;
    private NoNetView mNetError;

    private PeOrderDetailRep mOrderDetailRep;
    private List<View> mViewList = new ArrayList<>();

    /**
     * Must hold a decimal integer string, because orderDetail parses it.
     */
    private String mOrderId;
    private String mOrderNumber;

    @Override
    protected void loadData() {
        orderDetail();
    }

    @Override
    protected void initSelfView() {
        mTitleView.setTitle("订单详情");
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData();
        loadData();
    }

    private void initViews() {
        mNetError = findViewById(R.id.v_nonet);
        mNetError.refreshNet();

        getIntentData();
        initViewList();
        ViewPager viewPager = findViewById(R.id.pager);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(mViewList);
        viewPager.setAdapter(viewPagerAdapter);
        // The page count comes from mViewList, which holds the one order view.
        viewPagerAdapter.setShowPageCount(mViewList.size());
    }

    private void getIntentData() {
        mOrderId = getIntent().getStringExtra("order_id");
        mOrderNumber = getIntent().getStringExtra("order_num");
    }

    private void initViewList() {
        // Inflated without a parent; the ViewPager adapter takes it from mViewList.
        mOrderInfoView = (OrderInfoView) LayoutInflater.from(this).inflate(R.layout.order_info_view, null);
        mViewList.add(mOrderInfoView);
    }

    private void orderDetail() {
        // A missing or non-numeric order_id extra makes parseInt throw before any request is made.
        ParamsManger.checkToken(() -> ApiManager.create(ApiServiceV3.class)
                .getPeOrderDetail(UserManager.getHeadAccessToken(), Integer.parseInt(mOrderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<PeOrderDetailRep>() {
                    @Override
                    public void onSuccess(PeOrderDetailRep peOrderDetailRep) {
                        // A non-zero errCode is handled like a network failure: the error view is
                        // shown with orderDetail as its retry.
                        if (peOrderDetailRep.errCode.equals("0")) {
                            mOrderDetailRep = peOrderDetailRep;
                            mOrderInfoView.setOrderInfo(mOrderId, peOrderDetailRep, OrderDetailActivity.this);
                        } else {
                            mNetError.showError(() -> orderDetail());
                        }
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        mNetError.showError(() -> orderDetail());
                    }
                }));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }

    private void initUdesk(final PeOrderDetailRep.PEOrderDetail order) {
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), new HashMap<String, Object>())
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {
                        // The SDK is initialised with the uuid, sign and timestamp from the server
                        // before the customer and product are set, and the chat is then opened
                        // with the euid of the order's agent.
                        UdeskSDKManager.getInstance().init(OrderDetailActivity.this, initUdeskRep.data.uuid, initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());

                        ProductMessage productMessage = new ProductMessage();
                        productMessage.setImgUrl(order.getGoods_cover());
                        productMessage.setName(order.getGoods_name());
                        productMessage.setUrl(order.getGoods_url());
                        UdeskSDKManager.getInstance().setProductMessage(productMessage);
                        UdeskSDKManager.getInstance().entryChat(OrderDetailActivity.this,order.getAgent().getEuid());

                    }

                    // On failure nothing is shown and no chat opens.
                    @Override
                    public void onFailed(Throwable error) {

                    }
                });
    }

    @Override
    public void talkTo(final PeOrderDetailRep.PEOrderDetail order) {
        initUdesk(order);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_detail;
    }

}
