/*
 * Shows an order-confirmation screen for one checkup product and submits it as an order. The
 * product detail, goods id, bookable dates and preselected day all arrive as Intent extras read in
 * initViews, and initData depends on those fields and views, so initViews must run first. The
 * chosen day lives in mCurrentSelected: the calendar dialog's OK callback overwrites it, and both
 * the date label and the order request read it. Submitting posts the order, broadcasts ClosePE on
 * EventBus and hands the server's order id, number and amount to OrderPayActivity. The buy-notice
 * text fetched at startup feeds both the notice dialog and the agreement dialog.
 */
package com.android.sensu.medical.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.model.ProductMessage;

import com.android.sensu.medical.R;
import com.android.sensu.medical.base.BaseFragmentActivity;
import com.android.sensu.medical.dialog.Dialogs;
import com.android.sensu.medical.event.ClosePE;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BookDate;
import com.android.sensu.medical.response.BuyNoticeResultRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.OrderCreateRep;
import com.android.sensu.medical.response.PEDetailRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.NumFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.VUiKit;
import com.android.sensu.medical.utils.WindowUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.TitleViewWhite;
import com.android.sensu.medical.widget.pickerview.date.DateTimeHelper;
import com.android.sensu.medical.widget.pickerview.date.MaterialCalendarDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description 确认订单
 */


public class OrderPEActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Product detail passed in as a Serializable extra; initData, orderCreate, createProduct and
     * initUdesk all read it without a null check, so the caller must supply it.
     */
    private PEDetailRep.ProductDetailData mProductDetailRep;
    private ImageView mPeImage;
    private TextView mTvName;
    private TextView mTvTotal;
    private TextView mTvDate;
    private TextView mTvAgreement;
    private TextView mTvNotice;
    private TextView mTvPayFirst;
    private TextView mTvPayLast;
    /**
     * Created lazily on the first date click and then reused, so it receives mCurrentSelected and
     * dateList as they stand at that first click.
     */
    private MaterialCalendarDialog mCalendarDialog;
    /**
     * Starts as the Intent's preselected day and is replaced by each calendar OK; updateDateView
     * and the reservation_date request field both read it.
     */
    private CalendarDay mCurrentSelected;
    private List<BookDate> dateList;
    private String mProductId;
    /**
     * Buy-notice text stored by getBuyNotice; it stays null until that request succeeds, and until
     * then showNotice refuses to open the notice.
     */
    private String mContent;
    private TextView mTvStore;
    private TextView mTvStar;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_order_pe;
    }

    @Override
    protected void loadData() {
        initData();
    }

    @Override
    protected void initSelfView() {
        initViews();
    }

    private void initViews() {
        TitleViewWhite title_view = (TitleViewWhite) findViewById(R.id.title_view);
        title_view.setTitle("提交订单");

        // initData reads these values, so this method has to run before it.
        mProductId = getIntent().getStringExtra("goods_id");
        mProductDetailRep = (PEDetailRep.ProductDetailData) getIntent().getSerializableExtra("product_detail");
        dateList = getIntent().getParcelableArrayListExtra("product_books");
        mCurrentSelected = getIntent().getParcelableExtra("product_book_date");


        mPeImage = findViewById(R.id.image);
        mTvName = findViewById(R.id.name);
        mTvTotal = findViewById(R.id.sale_price);
        mTvDate = findViewById(R.id.order_date);
        mTvAgreement = findViewById(R.id.advance_hint);
        mTvNotice = findViewById(R.id.notice);
        mTvPayFirst = findViewById(R.id.first_pay);
        mTvPayLast = findViewById(R.id.last_pay);
        mTvStore = findViewById(R.id.tv_store);
        mTvStar = findViewById(R.id.tv_start);


    }

    /**
     * initDatePicker must come first so mCalendarDialog exists before show, and the dimming is
     * applied after the dialog is shown.
     */
    private void showDialogTime() {
        initDatePicker();
        mCalendarDialog.show();
        WindowUtils.dimDialog(this, mCalendarDialog);
    }

    private void initDatePicker() {
        if (mCalendarDialog == null) {
            mCalendarDialog = MaterialCalendarDialog.create(this, mCurrentSelected, dateList);
            // The lambda parameter shadows the field, so the explicit OrderPEActivity.this is what
            // writes the picked day back to the field before the label is refreshed.
            mCalendarDialog.setOnOkClickListener(mCurrentSelected -> {
                OrderPEActivity.this.mCurrentSelected = mCurrentSelected;
                updateDateView();
            });
        }
    }

    private void initData() {
        ImageUtils.loadRoundImageView(this, mProductDetailRep.cover, mPeImage);
        mTvName.setText(mProductDetailRep.name);
        mTvTotal.setText(mProductDetailRep.sale_price);
        // Deposit and balance are formatted with keep2Decimal, while the sale price above is shown
        // as the server sent it.
        mTvPayFirst.setText(NumFormatUtils.keep2Decimal(mProductDetailRep.advance_payment));
        mTvPayLast.setText(NumFormatUtils.keep2Decimal(mProductDetailRep.final_payment));
        updateDateView();
        // When a store is present, the provider sentence shows its name and the star is revealed;
        // without one, both views are hidden.
        if (mProductDetailRep.store != null) {
            mTvStore.setText(String.format("该服务由【%s】为您提供！", mProductDetailRep.store.name));
            mTvStar.setVisibility(View.VISIBLE);
        } else {
            mTvStore.setVisibility(View.GONE);
            mTvStar.setVisibility(View.GONE);
        }
        mTvDate.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mTvNotice.setOnClickListener(this);
        findViewById(R.id.online_kefu).setOnClickListener(this);
        findViewById(R.id.submit_order).setOnClickListener(this);

        getBuyNotice();
    }

    /**
     * Fetches the buy notice for the checkup category on the io scheduler and handles the reply on
     * the main thread. Only errCode "0" with non-null data counts as success; any other reply
     * toasts errMsg and leaves mContent unchanged.
     */
    private void getBuyNotice() {
        ApiManager.create(ApiServiceV3.class)
                .getBuyNotice("check-体检")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BuyNoticeResultRep>() {
                    @Override
                    public void onSuccess(BuyNoticeResultRep resultRep) {
                        if (resultRep.errCode.equals("0") && resultRep.data != null) {
                            mContent = resultRep.data.content;
                        } else {
                            PromptUtils.showToast(resultRep.errMsg);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    /**
     * Called at startup and after each calendar OK, so the label always reflects mCurrentSelected.
     */
    private void updateDateView() {
        mTvDate.setText("体检日期：" + DateFormatUtils.convertToDate(mCurrentSelected));
    }

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation for the screen below and slides this one out to the right.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_date:
                showDialogTime();
                break;
            case R.id.advance_hint:
                // The selected state of the agreement line is the flag that orderCreate checks
                // before it submits.
                mTvAgreement.setSelected(!mTvAgreement.isSelected());
                break;
            case R.id.notice:
                showNotice();
                break;
            case R.id.submit_order:
                orderCreate();
                break;
            case R.id.online_kefu:
                initUdesk();
                break;
            default:
                break;
        }
    }

    private void showNotice() {
        // Covers a notice request that has not yet succeeded or that failed.
        if (TextUtils.isEmpty(mContent)) {
            PromptUtils.showToast("加载购买须知出错， 请重试");
            return;
        }

        Dialogs.showNoticeDialog(this,mContent);
    }

    private void orderCreate() {
        // Without the agreement ticked, the agreement dialog is shown instead of submitting, and
        // it is closed after 2000 ms if it is still showing.
        if (!mTvAgreement.isSelected()) {
            final AlertDialog dialog = Dialogs.showAggrementDialog(this,mContent);
            VUiKit.postDelayed(2000, () -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
            return;
        }

        // In the request body, device 2 and a count of 1 are fixed, reservation_date comes from
        // the selected day, and is_agreement is 1 because this point is reached only with the
        // agreement ticked.
        Map<String, Object> params = new HashMap<>();

        params.put("goods_id", mProductId);
        params.put("device", 2);
        params.put("goods_count", 1);
        params.put("reservation_date", DateTimeHelper.getDate(mCurrentSelected));
        params.put("money_deposit", mProductDetailRep.advance_payment);
        // sale_price is a String parsed here, so "199.00" is sent as 199.0, and a null or
        // non-numeric price throws before any request goes out.
        params.put("money_total", Float.parseFloat(mProductDetailRep.sale_price));
        params.put("is_agreement", 1);


        ApiManager.create(ApiServiceV3.class)
                .createPEOrder(UserManager.getHeadAccessToken(), params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<OrderCreateRep>() {
                    @Override
                    public void onSuccess(OrderCreateRep orderRep) {
                        // On errCode "0", ClosePE is posted before the pay screen starts, and
                        // order_type "3" is what OrderPayActivity uses to clear earlier order
                        // screens and to route a successful payment.
                        if (orderRep.errCode.equals("0")) {
                            EventBus.getDefault().post(new ClosePE());
                            PromptUtils.showToast("亲，请在1小时内支付，超过1小时，系统将自动取消订单哦！");
                            startActivity(new Intent(OrderPEActivity.this, OrderPayActivity.class)
                                    .putExtra("order_id", String.valueOf(orderRep.data.order_id))
                                    .putExtra("order_type", "3")
                                    .putExtra("order_pe", String.valueOf(mProductId))
                                    .putExtra("order_num", orderRep.data.order_number)
                                    .putExtra("amount_rel", orderRep.data.money_pay));
                            overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                            // This screen finishes after starting the pay screen, so it is no
                            // longer in the back stack behind payment.
                            finish();
                        } else {
                            PromptUtils.showToast(orderRep.errMsg);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // Transport or network errors show the throwable's localized message.
                        PromptUtils.showToast(throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Builds the product card for the chat SDK from the current product's cover, name and
     * goods_url.
     */
    private ProductMessage createProduct() {
        ProductMessage productMessage = new ProductMessage();

        productMessage.setImgUrl(mProductDetailRep.cover);// 设置图片地址
        productMessage.setName(mProductDetailRep.name);// 设置商品名称
        productMessage.setUrl(mProductDetailRep.goods_url);// 设置商品访问地址

        return productMessage;
    }

    /**
     * Requests chat credentials with an empty body. On success, it initialises the Udesk SDK with
     * uuid, sign and timestamp, then sets the customer info and product card, and opens a chat
     * with the store's euid. Init has to precede the other SDK calls, and a failed request changes
     * nothing on screen.
     */
    private void initUdesk() {
        Map<String, Object> params = new HashMap<>();

        ApiManager.getApiService()
                .initUdesk(UserManager.getHeadAccessToken(), params)
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {
                        UdeskSDKManager.getInstance()
                                .init(OrderPEActivity.this, initUdeskRep.data.uuid, initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().setProductMessage(createProduct());
                        UdeskSDKManager.getInstance().entryChat(OrderPEActivity.this,mProductDetailRep.store.euid);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }
}
