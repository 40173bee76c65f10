/*
 * Shows one insurance order, fetched by the id passed as the order_id extra, and offers the
 * actions its status allows. onResume calls getInsuranceOrderDetail. A successful response fills
 * every field, is stored, and decides which of the four action buttons show. onClick then reads
 * ids and amounts from that stored response. Cancelling goes through insuranceOrderCancel, which
 * on success fetches the detail again so the screen shows the server's new status. Network errors
 * on the detail fetch are dropped and leave the screen as it was.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.InsuranceOrderDetailRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InsuranceOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCancelOrder;
    private TextView mGoPay;
    private TextView mCheckCode;
    private TextView mCheckReport;

    /**
     * Order id from the launching intent. It is used for every detail fetch and forwarded to the
     * policy screen, while cancel and pay use the id inside the stored response.
     */
    private String mOrderId;

    /**
     * The last response whose errCode was "0". It is null until the first such response arrives
     * and is replaced on each later successful fetch.
     */
    private InsuranceOrderDetailRep mInsuranceOrderDetailRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insurance_order_detail);

        if (mTitleView != null) {
            mTitleView.setTitle("订单详情");
        }

        mOrderId = getIntent().getStringExtra("order_id");

        mCancelOrder = (TextView) findViewById(R.id.cancel_order);
        mGoPay = (TextView) findViewById(R.id.go_pay);
        mCheckCode = (TextView) findViewById(R.id.check_code);
        mCheckReport = (TextView) findViewById(R.id.check_report);

        mCancelOrder.setOnClickListener(this);
        mGoPay.setOnClickListener(this);
        mCheckCode.setOnClickListener(this);
        mCheckReport.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate reloads the order each time the screen comes back
        // into view, for example after returning from OrderPayActivity or PolicyDetailActivity.
        getInsuranceOrderDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_order:
                // Cancel and pay read from the stored response rather than mOrderId, so they act
                // on the order as the server last described it.
                insuranceOrderCancel(mInsuranceOrderDetailRep.data.id);
                break;
            case R.id.go_pay:
                // OrderPayActivity receives the order's id, its number and amount_rel, the same
                // value this screen shows as the final amount.
                startActivity(new Intent(this, OrderPayActivity.class)
                        .putExtra("order_id", mInsuranceOrderDetailRep.data.id)
                        .putExtra("order_num", mInsuranceOrderDetailRep.data.order_number)
                        .putExtra("amount_rel", mInsuranceOrderDetailRep.data.amount_rel));
                break;
            case R.id.check_report:
                //查看保单
                startActivity(new Intent(this, PolicyDetailActivity.class)
                        .putExtra("order_id", mOrderId));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    private void getInsuranceOrderDetail() {
        // The call runs on the io scheduler and its results come back on the main thread, which
        // the view updates in onNext need.
        ApiManager.getApiService().v2_insuranceOrderDetail(UserManager.getHeadAccessToken(), mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InsuranceOrderDetailRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(InsuranceOrderDetailRep insuranceOrderDetailRep) {
                        // A non-"0" errCode shows the server's errMsg and returns before the
                        // stored response is replaced, so the buttons keep using the previous
                        // response.
                        if (!insuranceOrderDetailRep.errCode.equals("0")) {
                            PromptUtils.showToast(insuranceOrderDetailRep.errMsg);
                            return;
                        }

                        // Storing the response here is what lets onClick act; the fields below are
                        // then filled straight from it. Amounts are the server's strings behind a
                        // currency sign, so a discount_fee of "10" appears as "-¥10". An empty
                        // discount_name shows the fallback label instead.
                        mInsuranceOrderDetailRep = insuranceOrderDetailRep;
                        ImageUtils.loadImageView(InsuranceOrderDetailActivity.this, insuranceOrderDetailRep.data.insurance_products_photo, (ImageView) findViewById(R.id.image));
                        ((TextView) findViewById(R.id.title)).setText(insuranceOrderDetailRep.data.insurance_products_name);
                        ((TextView) findViewById(R.id.desc)).setText(insuranceOrderDetailRep.data.insurance_products_tag);
                        ((TextView) findViewById(R.id.price)).setText("¥" + insuranceOrderDetailRep.data.insurance_products_price_cost);
                        ((TextView) findViewById(R.id.company)).setText(insuranceOrderDetailRep.data.insurance_company);
                        ((TextView) findViewById(R.id.discount_name)).setText(TextUtils.isEmpty(insuranceOrderDetailRep.data.discount_name) ? "未使用" : insuranceOrderDetailRep.data.discount_name);
                        ((TextView) findViewById(R.id.discount_amount)).setText("-¥" + insuranceOrderDetailRep.data.discount_fee);
                        ((TextView) findViewById(R.id.total_amount)).setText("¥" + insuranceOrderDetailRep.data.amount);
                        ((TextView) findViewById(R.id.final_amount)).setText("¥" + insuranceOrderDetailRep.data.amount_rel);
                        ((TextView) findViewById(R.id.order_num)).setText(insuranceOrderDetailRep.data.order_number);
                        ((TextView) findViewById(R.id.create_at)).setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", insuranceOrderDetailRep.data.created_at));
                        ((TextView) findViewById(R.id.insured_name)).setText(insuranceOrderDetailRep.data.insured_name);
                        ((TextView) findViewById(R.id.insured_amount)).setText(insuranceOrderDetailRep.data.coverage_cost);

                        //待付款 --- 1
                        if (insuranceOrderDetailRep.data.status.equals("1")) {
                            ((TextView) findViewById(R.id.status)).setText("待付款");
                            // Each status branch sets the status label and all four buttons, so a
                            // refetch after a status change hides the buttons of the old state.
                            // Only status "1" offers cancel and pay, and only "3" offers the
                            // policy button; check_code is hidden in every branch.
                            mCheckReport.setVisibility(View.GONE);
                            mCancelOrder.setVisibility(View.VISIBLE);
                            mGoPay.setVisibility(View.VISIBLE);
                            mCheckCode.setVisibility(View.GONE);
                        }

                        //已付款 --- 2
                        else if (insuranceOrderDetailRep.data.status.equals("2")) {
                            ((TextView) findViewById(R.id.status)).setText("已付款");
                            mCheckReport.setVisibility(View.GONE);
                            mCancelOrder.setVisibility(View.GONE);
                            mGoPay.setVisibility(View.GONE);
                            mCheckCode.setVisibility(View.GONE);
                        }

                        //已完成 --- 3
                        else if (insuranceOrderDetailRep.data.status.equals("3")) {
                            ((TextView) findViewById(R.id.status)).setText("已完成");
                            mCheckReport.setVisibility(View.VISIBLE);
                            mCancelOrder.setVisibility(View.GONE);
                            mGoPay.setVisibility(View.GONE);
                            mCheckCode.setVisibility(View.GONE);
                        }

                        //已取消 --- 4
                        else if (insuranceOrderDetailRep.data.status.equals("4")) {
                            ((TextView) findViewById(R.id.status)).setText("已取消");
                            mCheckReport.setVisibility(View.GONE);
                            mCancelOrder.setVisibility(View.GONE);
                            mGoPay.setVisibility(View.GONE);
                            mCheckCode.setVisibility(View.GONE);
                        }

                        //已关闭 --- 9
                        else if (insuranceOrderDetailRep.data.status.equals("9")) {
                            ((TextView) findViewById(R.id.status)).setText("已关闭");
                            // A status outside 1, 2, 3, 4 and 9 matches no branch and leaves the
                            // label and buttons as the layout or the previous response set them.
                            mCheckReport.setVisibility(View.GONE);
                            mCancelOrder.setVisibility(View.GONE);
                            mGoPay.setVisibility(View.GONE);
                            mCheckCode.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void insuranceOrderCancel(String order_id) {
        // Cancels the order with the given id. A failed request shows a retry prompt, and a
        // non-"0" errCode shows the server's message. Success refetches the detail, so the status
        // label and buttons follow whatever status the server now reports.
        ApiManager.getApiService().v2_insuranceOrderCancel(UserManager.getHeadAccessToken(), order_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("取消订单失败，请重试");
                    }

                    @Override
                    public void onNext(BaseRep baseRep) {
                        if (!baseRep.errCode.equals("0")) {
                            PromptUtils.showToast(baseRep.errMsg);
                            return;
                        }

                        getInsuranceOrderDetail();
                    }
                });
    }
}
