/*
 * Shows one product passed in by the caller and lets the user set a quantity, pick a delivery
 * address and a coupon, then submits an order and opens the payment screen. Money values are kept
 * as decimal strings and combined through MathExtend. The quantity, the three amount strings, the
 * chosen address and the chosen coupon are shared by the click handlers, the address request and
 * onActivityResult. Each path that changes the quantity or the coupon recomputes the amounts
 * before it redraws the labels. createDnaOrder sends nothing until an address is set, either from
 * the server default or from AddressActivity.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.AddressRep;
import com.android.sensu.medical.response.CouponProductRep;
import com.android.sensu.medical.response.CreateOrderRep;
import com.android.sensu.medical.response.DnaDetailRep;
import com.android.sensu.medical.utils.MathExtend;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the "dna_detail_data" extra in onCreate; every later step reads its data, so
     * callers must always supply that extra.
     */
    private DnaDetailRep mDnaDetailRep;
    private AddressRep.AddressData mAddressData;
    private CouponProductRep.CouponProductData mCouponProductData;
    /**
     * Quantity ordered; starts at 1 and the num_cut handler never lets it drop below 1.
     */
    private int mNum = 1;
    /**
     * Product, total and discount amounts as decimal strings; the discount stays "0.00" until a
     * coupon result arrives, and the total is always the product amount minus the discount.
     */
    private String mProductAmount = "0.00";
    private String mTotalAmount = "0.00";
    private String mDiscountAmount = "0.00";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        if (mTitleView != null) {
            mTitleView.setTitle("确认订单");
        }
        // The cast fails or yields null if the extra is missing or of another type, and the next
        // lines would then throw.
        mDnaDetailRep = (DnaDetailRep) getIntent().getSerializableExtra("dna_detail_data");

        ImageUtils.loadImageView(this, mDnaDetailRep.data.photo, (ImageView) findViewById(R.id.img));
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(mDnaDetailRep.data.name);
        TextView costTV = (TextView) findViewById(R.id.cost);
        costTV.setText("¥" + mDnaDetailRep.data.cost);

        // Runs before the labels are filled, so they show the computed amounts for quantity 1
        // rather than the "0.00" defaults.
        countAmount();
        TextView productAmountTV = (TextView) findViewById(R.id.product_amount);
        productAmountTV.setText("¥" + mProductAmount);
        TextView discountAmountTV = (TextView) findViewById(R.id.discount_amount);
        // No minus sign here because no coupon can have been chosen yet.
        discountAmountTV.setText("¥" + mDiscountAmount);
        TextView totalAmount = (TextView) findViewById(R.id.total_amount);
        totalAmount.setText("¥" + mTotalAmount);

        findViewById(R.id.sure_pay).setOnClickListener(this);
        findViewById(R.id.num_cut).setOnClickListener(this);
        findViewById(R.id.num_add).setOnClickListener(this);
        findViewById(R.id.show_address_layout).setOnClickListener(this);
        findViewById(R.id.add_address_layout).setOnClickListener(this);
        findViewById(R.id.choose_coupon_layout).setOnClickListener(this);

        // The default address arrives asynchronously; until it does, mAddressData is null and
        // tapping sure_pay does nothing.
        getAddress();
    }

    //计算商品总金额
    private void countAmount() {
        //总金额
        mProductAmount = MathExtend.multiply(String.valueOf(mNum), mDnaDetailRep.data.cost);
        // Reuses whatever discount is current, so a chosen coupon stays applied after the quantity
        // changes; e.g. quantity 3, cost 10, discount 5 gives a product amount of 30 and a total
        // of 25.
        mTotalAmount = MathExtend.subtract(mProductAmount, mDiscountAmount);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure_pay:
                createDnaOrder();
                break;
            case R.id.add_address_layout:
            // Both the empty and the filled address rows open the address list in pick mode; the
            // picked address returns under request code 10000.
            case R.id.show_address_layout:
                startActivityForResult(new Intent(this, AddressActivity.class)
                        .putExtra("is_back", true), 10000);
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.choose_coupon_layout:
                // Sends the current total, which already has any earlier discount taken off, as
                // "product_total_amount"; the chosen coupon returns under request code 10001.
                startActivityForResult(new Intent(this, CouponProductActivity.class)
                        .putExtra("main_product_id", mDnaDetailRep.data.main_products_id)
                        .putExtra("type", "2")
                        .putExtra("product_total_amount", mTotalAmount), 10001);
                break;
            case R.id.num_cut:
                // At quantity 1 the count is left unchanged, but the amounts are still recomputed
                // and redrawn below.
                if (mNum > 1) {
                    mNum--;
                    TextView num = (TextView) findViewById(R.id.num);
                    num.setText(String.valueOf(mNum));
                }
                countAmount();
                //减
                TextView cutProductAmountTV = (TextView) findViewById(R.id.product_amount);
                cutProductAmountTV.setText("¥" + mProductAmount);
                TextView cutDiscountAmountTV = (TextView) findViewById(R.id.discount_amount);
                // The minus sign appears only once a coupon has been chosen.
                cutDiscountAmountTV.setText((mCouponProductData == null ? "¥" : "-¥") + mDiscountAmount);
                TextView cutTotalAmount = (TextView) findViewById(R.id.total_amount);
                cutTotalAmount.setText("¥" + mTotalAmount);
                break;
            case R.id.num_add:
                // The quantity has no upper bound.
                mNum++;
                TextView num = (TextView) findViewById(R.id.num);
                num.setText(String.valueOf(mNum));
                countAmount();
                //加
                TextView addProductAmountTV = (TextView) findViewById(R.id.product_amount);
                addProductAmountTV.setText("¥" + mProductAmount);
                TextView discountAmountTV = (TextView) findViewById(R.id.discount_amount);
                discountAmountTV.setText((mCouponProductData == null ? "¥" : "-¥") + mDiscountAmount);
                TextView addTotalAmount = (TextView) findViewById(R.id.total_amount);
                addTotalAmount.setText("¥" + mTotalAmount);
                break;
        }
    }

    //查询地址
    private void getAddress() {
        // Without a network no request is made, so the address rows keep whatever visibility the
        // layout gives them.
        if (!NetworkUtils.isAvailable()) {
            return;
        }

        ApiManager.getApiService().v2_address(UserManager.getHeadAccessToken())
                .compose(new RxTransformer<AddressRep>())
                .subscribe(new ApiSubscriber<AddressRep>() {
                    @Override
                    public void onSuccess(AddressRep rep) {
                        // Keeps the entry whose is_default is "2"; if several match, the last one
                        // wins, and if none match, mAddressData keeps its previous value.
                        for (AddressRep.AddressData data : rep.data) {
                            if (data.is_default.equals("2")) {
                                mAddressData = data;
                            }
                        }
                        if (mAddressData != null) {
                            findViewById(R.id.add_address_layout).setVisibility(View.GONE);
                            findViewById(R.id.show_address_layout).setVisibility(View.VISIBLE);
                            TextView name = (TextView) findViewById(R.id.name);
                            name.setText(mAddressData.name);
                            TextView moblie = (TextView) findViewById(R.id.moblie);
                            moblie.setText(mAddressData.phone);
                            TextView address = (TextView) findViewById(R.id.address);
                            address.setText(mAddressData.province + " " + mAddressData.city + " " + mAddressData.region + " " + mAddressData.address);
                        } else {
                            findViewById(R.id.add_address_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.show_address_layout).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // A failed lookup shows the add-address prompt, so the user can still pick
                        // an address by hand.
                        findViewById(R.id.add_address_layout).setVisibility(View.VISIBLE);
                        findViewById(R.id.show_address_layout).setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves every field unchanged; the extras are read only after
        // RESULT_OK.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 10000:
                // The picked address replaces the default one and switches the view from the add
                // prompt to the filled row.
                mAddressData = (AddressRep.AddressData) data.getSerializableExtra("data");
                TextView name = (TextView) findViewById(R.id.name);
                name.setText(mAddressData.name);
                TextView moblie = (TextView) findViewById(R.id.moblie);
                moblie.setText(mAddressData.phone);
                TextView address = (TextView) findViewById(R.id.address);
                address.setText(mAddressData.province + " " + mAddressData.city + " " + mAddressData.region + " " + mAddressData.address);
                findViewById(R.id.add_address_layout).setVisibility(View.GONE);
                findViewById(R.id.show_address_layout).setVisibility(View.VISIBLE);
                break;
            case 10001:
                mCouponProductData = (CouponProductRep.CouponProductData) data.getSerializableExtra("coupon");
                // The coupon's discount_fee replaces the previous discount, and the total is
                // recomputed from the current product amount; e.g. product 30 and discount_fee 5
                // give a total of 25.
                mDiscountAmount = mCouponProductData.discount_fee;
                mTotalAmount = MathExtend.subtract(mProductAmount, mDiscountAmount);
                TextView discountAmountTV = (TextView) findViewById(R.id.discount_amount);
                discountAmountTV.setText("-¥" + mDiscountAmount);
                TextView totalAmountTV = (TextView) findViewById(R.id.total_amount);
                totalAmountTV.setText("¥" + mTotalAmount);
                TextView couponDesc = (TextView) findViewById(R.id.coupon_desc);
                couponDesc.setText(mCouponProductData.title);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the slide-out animation replaces the default exit
        // transition.
        overridePendingTransition(0, R.anim.out_right);
    }

    //生成订单
    private void createDnaOrder() {
        // no address chosen yet
        if (mAddressData == null) {
            return;
        }
        // Request body for the order; the values are read now, so later taps do not change a
        // request that is already under way.
        final Map<String, Object> map = new HashMap<>();
        map.put("user_address_id", mAddressData.id);
        map.put("gene_products_id", mDnaDetailRep.data.id);
        // Without a coupon, an empty string is sent as the discount id.
        map.put("discount_id", mCouponProductData == null ? "" : mCouponProductData.id);
        map.put("count", mNum);
        // Sends the undiscounted product amount; the discount is identified separately by
        // discount_id.
        map.put("amount", mProductAmount);
        map.put("devicetype", 2);
        // Unix time in seconds.
        map.put("timestamp", System.currentTimeMillis() / 1000);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // The access token is read inside the callback, at the moment the request is
                // built.
                ApiManager.getApiService().v2_createDnaOrder(UserManager.getHeadAccessToken(), map)
                        .compose(new RxTransformer<CreateOrderRep>())
                        .subscribe(new ApiSubscriber<CreateOrderRep>() {
                            @Override
                            public void onSuccess(CreateOrderRep rep) {
                                // Passes the server's order id, order number and amount_rel to the
                                // payment screen; this screen is not finished, so it stays on the
                                // back stack.
                                startActivity(new Intent(ConfirmOrderActivity.this, OrderPayActivity.class)
                                        .putExtra("order_id", rep.data.order_id)
                                        .putExtra("order_num", rep.data.order_number)
                                        .putExtra("amount_rel", rep.data.amount_rel));
                                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                            }

                            @Override
                            public void onFailed(Throwable e) {

                            }
                        });
            }
        });
    }

}
