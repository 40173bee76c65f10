/*
 * Confirmation screen for buying an insurance product. The product, chosen cost tier and insured
 * person's name, ID card and birth date all come from the launching Intent. The amount payable is
 * the tier cost minus one optional coupon discount, recomputed whenever a coupon is returned.
 * Submitting posts the order after a token check and opens the payment screen with the returned
 * order id, number and amount.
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
import com.android.sensu.medical.response.CouponProductRep;
import com.android.sensu.medical.response.CreateInsuranceOrderRep;
import com.android.sensu.medical.response.InsuranceDetailRep;
import com.android.sensu.medical.utils.MathExtend;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

public class SureInsuranceOrderActivity extends BaseActivity implements View.OnClickListener{


    private InsuranceDetailRep.InsuranceDetailData mInsuranceDetailData;
    private InsuranceDetailRep.CostList mCost;
    private String mInsuredName;
    private String mInsuredIdCard;
    private String mInsuredBirth;
    private CouponProductRep.CouponProductData mCouponProductData;
    private String mDiscountAmount = "0.00";
    private String mFinalAmount = "0.00";
    private String mDiscountId;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_insurance_order);
        if (mTitleView != null) {
            mTitleView.setTitle("确认订单");
        }
        // The insurance and cost extras are dereferenced at once below, so the caller must supply
        // both.
        mInsuranceDetailData = (InsuranceDetailRep.InsuranceDetailData)getIntent().getSerializableExtra("insurance");
        mCost = (InsuranceDetailRep.CostList) getIntent().getSerializableExtra("cost");
        mInsuredName = getIntent().getStringExtra("insured_name");
        mInsuredIdCard = getIntent().getStringExtra("insured_id_card");
        mInsuredBirth = getIntent().getStringExtra("birth");
        ((TextView)findViewById(R.id.title)).setText(mInsuranceDetailData.name);
        ((TextView)findViewById(R.id.desc)).setText(mInsuranceDetailData.tag.replace(",","|"));
        ((TextView)findViewById(R.id.cost)).setText("¥"+mCost.cost);
        ((TextView)findViewById(R.id.company)).setText(mInsuranceDetailData.company);
        ImageUtils.loadImageView(this,mInsuranceDetailData.photo, (ImageView) findViewById(R.id.img));
        // With no coupon yet the discount is "0.00", so the final amount starts equal to the tier
        // cost.
        mFinalAmount = MathExtend.subtract(mCost.cost,mDiscountAmount);
        ((TextView)findViewById(R.id.discount_amount)).setText("-¥"+mDiscountAmount);
        ((TextView)findViewById(R.id.product_amount)).setText("¥"+mCost.cost);
        ((TextView)findViewById(R.id.final_amount)).setText("¥"+mFinalAmount);
        findViewById(R.id.choose_coupon_layout).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_coupon_layout:
                // Unlike the consultation flow, the coupon picker gets type "2" and the raw tier
                // cost as the product total.
                startActivityForResult(new Intent(this,CouponProductActivity.class)
                        .putExtra("main_product_id",mInsuranceDetailData.main_products_id)
                        .putExtra("product_total_amount",mCost.cost).putExtra("type","2"),10001);
                break;
            case R.id.submit:
                createInsuranceOrder();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        // A returned coupon replaces any earlier one, and both amount rows are redrawn from the
        // tier cost.
        if (requestCode == 10001) {
            mCouponProductData = (CouponProductRep.CouponProductData) data.getSerializableExtra("coupon");
            // Kept separately so the order can send an empty discount_id when no coupon was
            // picked.
            mDiscountId = mCouponProductData.id;
            mDiscountAmount = mCouponProductData.discount_fee;
            mFinalAmount = MathExtend.subtract(mCost.cost,mDiscountAmount);
            ((TextView)findViewById(R.id.discount_amount)).setText("-¥"+ mDiscountAmount);
            ((TextView)findViewById(R.id.final_amount)).setText("¥"+mFinalAmount);
            ((TextView)findViewById(R.id.coupon_desc)).setText(mCouponProductData.title);
        }
    }

    private void createInsuranceOrder() {

        final Map<String,Object> map = new HashMap<>();
        map.put("insurance_id",mInsuranceDetailData.id);
        map.put("cost_id",mCost.id);
        map.put("discount_id",TextUtils.isEmpty(mDiscountId)?"":mDiscountId);
        map.put("insured_name",mInsuredName);
        map.put("insured_id_card",mInsuredIdCard);
        map.put("insured_birth",mInsuredBirth);
        map.put("devicetype","2");
        // The request is built inside the token-check callback; the map is final so the callback
        // can use it.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().v2_createInsuranceOrder(UserManager.getHeadAccessToken(),map)
                        .compose(new RxTransformer<CreateInsuranceOrderRep>())
                        .subscribe(new ApiSubscriber<CreateInsuranceOrderRep>() {
                            @Override
                            public void onSuccess(CreateInsuranceOrderRep result) {
                                // amount_rel is forwarded as returned, without the retain2
                                // rounding the consultation flow applies.
                                startActivity(new Intent(SureInsuranceOrderActivity.this,OrderPayActivity.class)
                                .putExtra("order_id",result.data.order_id)
                                .putExtra("order_num",result.data.order_number)
                                        .putExtra("amount_rel",result.data.amount_rel));
                                overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                            }

                            @Override
                            public void onFailed(Throwable e) {
                            }
                        });
            }
        });
    }
}
