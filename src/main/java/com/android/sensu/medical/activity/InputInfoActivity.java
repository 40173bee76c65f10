/*
 * Builds and submits an order for one product passed in the launching intent, then opens the
 * payment screen. When the product's show_sex is "1" the screen offers separate male and female
 * counters and charges an advance per person; otherwise one quantity counter is shown and the full
 * sale price is charged. Every counter change recomputes mPayMoney and mProductTotalMoney, clears
 * any chosen coupon and asks the server again how many coupons apply to the new total. A date
 * picker and a coupon screen fill mAppointTime and mCouponProductData. orderCreate reads all of
 * this shared state, so the counts and the date must be set before submitting.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.CouponProductRep;
import com.android.sensu.medical.response.OrderCreateRep;
import com.android.sensu.medical.response.ProductDetailRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.MathExtend;
import com.android.sensu.medical.utils.NumFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.pop.DateTimeChoosePop;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One onClick switch handles every counter, the date picker, the coupon row and the submit button.
 * The activity also registers itself with ActivityManager as an order activity.
 */
public class InputInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the coupon screen; onActivityResult only acts on results carrying this
     * code.
     */
    public static final int CHOOSE_COUPON_CODE = 10001;

    private ImageView mNumCut, mNumAdd, mFemaleCut, mFemaleAdd, mMaleNumCut, mMaleNumAdd;

    private TextView mNumText, mMaleNumText, mFemaleNumText;

    /**
     * All counts start at 0, so the first render shows zero amounts. mBuyNum drives the
     * single-counter mode; orderCreate overwrites it with the male plus female sum in sex-split
     * mode.
     */
    private int mBuyNum = 0, mMaleNum = 0, mFemaleNum = 0;

    public static final String TOTAL_COUNT = "total_count";

    private String mProductId;

    private ProductDetailRep mProductDetailRep;

    private CouponProductRep.CouponProductData mCouponProductData;

    /**
     * In sex-split mode this is advance_payment × people. Otherwise it is sale_price × quantity,
     * less the coupon discount once a coupon is chosen. It is always rounded with keepTwoDecimals
     * and is sent as order_advance_payment.
     */
    private double mPayMoney = 0;

    /**
     * Stays null until the picker accepts a date; orderCreate refuses to submit while it is empty.
     */
    private String mAppointTime;

    private DateTimeChoosePop mDateTimeChoosePop;

    /**
     * mDYear, mDMouth and mDDay seed the picker's default date. The month is zero-based, as
     * Calendar.MONTH is. They are overwritten by each accepted choice, so reopening the picker
     * starts on the last chosen date.
     */
    int mDYear = Calendar.getInstance().get(Calendar.YEAR);

    int mDMouth = Calendar.getInstance().get(Calendar.MONTH);

    int mDDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    /**
     * sale_price × item count in both modes. It is the amount sent to the coupon query and the
     * product_total_amount passed to the coupon screen.
     */
    private double mProductTotalMoney = 0;

    /**
     * Holds the last chosen coupon's discount_fee string. It is not reset when a counter clears
     * the coupon, which is why orderCreate checks mCouponProductData rather than this field.
     */
    private String mDiscount = "0.00";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_info);
        // Adds this screen to ActivityManager's list of order activities.
        ActivityManager.getInstance().addOrderActivity(this);
        // mTitleView comes from BaseActivity and is null-checked before the title is set.
        if (mTitleView != null) {
            mTitleView.setTitle("提交订单");
        }
        initViews();
    }

    private void initViews() {
        // The "product_detail" extra must be present; the show_sex check below dereferences it
        // with no null check.
        mProductId = getIntent().getStringExtra("product_id");
        mProductDetailRep = (ProductDetailRep) getIntent().getSerializableExtra("product_detail");
        mNumCut = (ImageView) findViewById(R.id.num_cut);
        mNumAdd = (ImageView) findViewById(R.id.num_add);
        mNumText = (TextView) findViewById(R.id.num);
        mMaleNumCut = (ImageView) findViewById(R.id.male_num_cut);
        mMaleNumAdd = (ImageView) findViewById(R.id.male_num_add);
        mMaleNumText = (TextView) findViewById(R.id.male_num);
        mFemaleCut = (ImageView) findViewById(R.id.female_num_cut);
        mFemaleAdd = (ImageView) findViewById(R.id.female_num_add);
        mFemaleNumText = (TextView) findViewById(R.id.female_num);

        // show_sex "1" selects the male/female layout and hides the single quantity row; any other
        // value does the reverse.
        if (mProductDetailRep.data.show_sex.equals("1")) {
            // The advance hint is shown only when advance_payment, formatted to two decimals, is
            // not "0.00".
            if (MathExtend.retain2(mProductDetailRep.data.advance_payment).equals("0.00")) {
                findViewById(R.id.advance_hint).setVisibility(View.GONE);
            } else {
                findViewById(R.id.advance_hint).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.sex_num_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.buy_num_layout).setVisibility(View.GONE);
            mMaleNumText.setText(mMaleNum + "");
            // Add buttons are always drawn as selected. Cut buttons are selected only while their
            // count is above zero, which signals that a decrement is possible.
            mMaleNumAdd.setSelected(true);
            if (mMaleNum > 0) {
                mMaleNumCut.setSelected(true);
            } else {
                mMaleNumCut.setSelected(false);
            }
            mFemaleNumText.setText(mFemaleNum + "");
            mFemaleAdd.setSelected(true);
            if (mFemaleNum > 0) {
                mFemaleCut.setSelected(true);
            } else {
                mFemaleCut.setSelected(false);
            }
            // Counts are still 0 here, so both amounts start at 0.00. Later, an advance of "200"
            // with 2 people would give 400.00.
            mPayMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.advance_payment) * (mFemaleNum + mMaleNum));

            mProductTotalMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * (mFemaleNum + mMaleNum));

        } else {
            findViewById(R.id.advance_hint).setVisibility(View.GONE);
            findViewById(R.id.sex_num_layout).setVisibility(View.GONE);
            findViewById(R.id.buy_num_layout).setVisibility(View.VISIBLE);
            mNumText.setText(mBuyNum + "");
            mNumAdd.setSelected(true);
            if (mBuyNum > 0) {
                mNumCut.setSelected(true);
            } else {
                mNumCut.setSelected(false);
            }
            // In single mode the payable amount and the total are the same full price, e.g.
            // sale_price "99.5" × 3 = 298.5.
            mPayMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * mBuyNum);
            mProductTotalMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * mBuyNum);
        }
        ((TextView) findViewById(R.id.appoint_time)).setText(mAppointTime);
        ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney) + "");
        ((TextView) findViewById(R.id.product_total_money)).setText("¥" + MathExtend.retain2(mProductTotalMoney));
        mNumCut.setOnClickListener(this);
        mNumAdd.setOnClickListener(this);
        mMaleNumCut.setOnClickListener(this);
        mMaleNumAdd.setOnClickListener(this);
        mFemaleCut.setOnClickListener(this);
        mFemaleAdd.setOnClickListener(this);
        findViewById(R.id.submit_order).setOnClickListener(this);
        findViewById(R.id.choose_date_time).setOnClickListener(this);
        findViewById(R.id.choose_coupon_layout).setOnClickListener(this);
        // Loads the coupon-count hint for the starting total, which is 0.
        getCouponProduct();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish slides the screen out to the right.
        overridePendingTransition(0, R.anim.out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.num_cut:
                // The coupon is cleared before the count changes, because its eligibility depends
                // on the total. The coupon labels are reset to zero as well.
                mCouponProductData = null;
                ((TextView) findViewById(R.id.coupon_money)).setText("-¥0.00");
                ((TextView) findViewById(R.id.coupon_desc)).setText("");
                // The count only decrements above zero, so it never goes negative; tapping at 0
                // just recomputes the amounts.
                if (mBuyNum > 0) {
                    mBuyNum--;
                    mNumText.setText(mBuyNum + "");
                }
                if (mBuyNum > 0) {
                    mNumCut.setSelected(true);
                } else {
                    mNumCut.setSelected(false);
                }
                // Recomputed from sale_price for the new count, e.g. "99.5" × 2 = 199.0.
                mPayMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * mBuyNum);

                mProductTotalMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * mBuyNum);
                if (mCouponProductData != null) {
                    mPayMoney = NumFormatUtils.keepTwoDecimals(mPayMoney - Double.parseDouble(mCouponProductData.discount_fee));
                }
                ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney) + "");
                ((TextView) findViewById(R.id.product_total_money)).setText("¥" + mProductTotalMoney);
                Log.e("pay_", ((TextView) findViewById(R.id.pay_money)).getText().toString());
                // Refreshes the available-coupon hint for the new total.
                getCouponProduct();
                break;
            case R.id.num_add:
                mCouponProductData = null;
                ((TextView) findViewById(R.id.coupon_money)).setText("-¥0.00");
                ((TextView) findViewById(R.id.coupon_desc)).setText("");
                // No upper bound is applied to the quantity.
                mBuyNum++;
                mNumText.setText(mBuyNum + "");
                if (mBuyNum > 0) {
                    mNumCut.setSelected(true);
                } else {
                    mNumCut.setSelected(false);
                }
                mPayMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * mBuyNum);

                mProductTotalMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * mBuyNum);
                if (mCouponProductData != null) {
                    mPayMoney = NumFormatUtils.keepTwoDecimals(mPayMoney - Double.parseDouble(mCouponProductData.discount_fee));
                }
                ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney) + "");

                ((TextView) findViewById(R.id.product_total_money)).setText("¥" + mProductTotalMoney);
                getCouponProduct();
                break;
            case R.id.male_num_cut:
                // The male and female branches follow the same pattern: clear the coupon, change
                // the count, then recompute the advance total and the full total from the combined
                // count.
                mCouponProductData = null;
                ((TextView) findViewById(R.id.coupon_money)).setText("-¥0.00");
                ((TextView) findViewById(R.id.coupon_desc)).setText("");
                if (mMaleNum > 0) {
                    mMaleNum--;
                    mMaleNumText.setText(mMaleNum + "");
                }
                if (mMaleNum > 0) {
                    mMaleNumCut.setSelected(true);
                } else {
                    mMaleNumCut.setSelected(false);
                }

                // For example, advance "200", sale "1500" and 1 man + 1 woman give mPayMoney
                // 400.00 and mProductTotalMoney 3000.00.
                mPayMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.advance_payment) * (mFemaleNum + mMaleNum));
                mProductTotalMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * (mFemaleNum + mMaleNum));
                // When the advance total formats as "0.00" (zero advance or nobody counted), the
                // pay field shows the full total instead. mPayMoney itself stays 0, and that 0 is
                // what orderCreate sends.
                if (MathExtend.retain2(mPayMoney).equals("0.00")) {
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mProductTotalMoney));
                } else {
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney) + "");
                }
                ((TextView) findViewById(R.id.product_total_money)).setText("¥" + MathExtend.retain2(mProductTotalMoney));
                getCouponProduct();
                break;
            case R.id.male_num_add:
                mCouponProductData = null;
                ((TextView) findViewById(R.id.coupon_money)).setText("-¥0.00");
                ((TextView) findViewById(R.id.coupon_desc)).setText("");
                // No upper bound is applied to the male count.
                mMaleNum++;
                mMaleNumText.setText(mMaleNum + "");
                if (mMaleNum > 0) {
                    mMaleNumCut.setSelected(true);
                } else {
                    mMaleNumCut.setSelected(false);
                }
                mPayMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.advance_payment) * (mFemaleNum + mMaleNum));

                mProductTotalMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * (mFemaleNum + mMaleNum));

                if (MathExtend.retain2(mPayMoney).equals("0.00")) {
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mProductTotalMoney));
                } else {
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney) + "");
                }

                ((TextView) findViewById(R.id.product_total_money)).setText("¥" + MathExtend.retain2(mProductTotalMoney));
                getCouponProduct();
                break;
            case R.id.female_num_cut:
                mCouponProductData = null;
                ((TextView) findViewById(R.id.coupon_money)).setText("-¥0.00");
                ((TextView) findViewById(R.id.coupon_desc)).setText("");
                // The female count only decrements above zero.
                if (mFemaleNum > 0) {
                    mFemaleNum--;
                    mFemaleNumText.setText(mFemaleNum + "");
                }
                if (mFemaleNum > 0) {
                    mFemaleCut.setSelected(true);
                } else {
                    mFemaleCut.setSelected(false);
                }
                mPayMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.advance_payment) * (mFemaleNum + mMaleNum));

                mProductTotalMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * (mFemaleNum + mMaleNum));

                if (MathExtend.retain2(mPayMoney).equals("0.00")) {
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mProductTotalMoney));
                } else {
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney) + "");
                }

                ((TextView) findViewById(R.id.product_total_money)).setText("¥" + MathExtend.retain2(mProductTotalMoney));
                getCouponProduct();
                break;
            case R.id.female_num_add:
                mCouponProductData = null;
                ((TextView) findViewById(R.id.coupon_money)).setText("-¥0.00");
                ((TextView) findViewById(R.id.coupon_desc)).setText("");
                // No upper bound is applied to the female count.
                mFemaleNum++;
                mFemaleNumText.setText(mFemaleNum + "");
                if (mFemaleNum > 0) {
                    mFemaleCut.setSelected(true);
                } else {
                    mFemaleCut.setSelected(false);
                }
                mPayMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.advance_payment) * (mFemaleNum + mMaleNum));

                mProductTotalMoney = NumFormatUtils.keepTwoDecimals(Double.parseDouble(mProductDetailRep.data.sale_price) * (mFemaleNum + mMaleNum));

                if (MathExtend.retain2(mPayMoney).equals("0.00")) {
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mProductTotalMoney));
                } else {
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney) + "");
                }

                ((TextView) findViewById(R.id.product_total_money)).setText("¥" + MathExtend.retain2(mProductTotalMoney));
                getCouponProduct();
                break;
            case R.id.submit_order:
                // A logged-out user only sees a toast; no order request is made.
                if (!UserManager.isUserLogin()) {
                    PromptUtils.showToast("请先登录");
                    return;
                }
                orderCreate();
                break;
            case R.id.choose_date_time:
                // The picker offers years from the current year up to 100 years ahead.
                mDateTimeChoosePop = new DateTimeChoosePop(this, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR) + 100, new DateTimeChoosePop.OnDateTimeListener() {
                    @Override
                    public void onDateTimeChoose(String str) {
                        // The chosen string is converted with the same DateFormatUtils parser as
                        // the earliest allowed date, so the two values can be compared directly.
                        long chosen = DateFormatUtils.getStringToDate(str);
                        // Earliest allowed date: 30 days ahead for sex-split products, otherwise 15
                        long earliest = mProductDetailRep.data.show_sex.equals("1") ? DateFormatUtils.getStringToDate(DateFormatUtils.getDateDiff(30)) : DateFormatUtils.getStringToDate(DateFormatUtils.getDateDiff(15));
                        // A date that is too early only shows a toast. The picker stays open
                        // because dismiss is reached only on acceptance.
                        if (chosen < earliest) {
                            if (mProductDetailRep.data.show_sex.equals("1")) {
                                PromptUtils.showToast("体检请选择30日以后");
                            } else {
                                PromptUtils.showToast("预约请选择15日以后");
                            }

                        } else {
                            ((TextView) findViewById(R.id.appoint_time)).setText(str);
                            mAppointTime = str;
                            // Year, month and day are read from fixed character positions 0–4, 5–7
                            // and 8–10 of the picker string. One is subtracted from the month to
                            // match Calendar's zero-based months.
                            mDYear = Integer.parseInt(str.substring(0, 4));
                            mDMouth = Integer.parseInt(str.substring(5, 7)) - 1;
                            mDDay = Integer.parseInt(str.substring(8, 10));
                            mDateTimeChoosePop.dismiss();
                        }
                    }
                });
                // Sets the default date before showing the picker, so it opens on the last
                // accepted date or on today.
                mDateTimeChoosePop.setDefaultDate(mDYear, mDMouth, mDDay);
                mDateTimeChoosePop.showAtLocation(getWindow().getDecorView(), 0, 0, 0);
                break;
            case R.id.choose_coupon_layout:
                // Passes the current total as a string, type "2" and the product id. The chosen
                // coupon comes back through onActivityResult under CHOOSE_COUPON_CODE.
                startActivityForResult(new Intent(InputInfoActivity.this, CouponProductActivity.class)
                        .putExtra("product_total_amount", String.valueOf(mProductTotalMoney))
                        .putExtra("type", "2")
                        .putExtra("main_product_id", mProductDetailRep.data.id), CHOOSE_COUPON_CODE);
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the current coupon state untouched.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CHOOSE_COUPON_CODE:
                // The "coupon" extra is dereferenced on the following lines without a null check.
                mCouponProductData = (CouponProductRep.CouponProductData) data.getSerializableExtra("coupon");
                ((TextView) findViewById(R.id.coupon_desc)).setText("满" + mCouponProductData.minimum_amount + "减" + mCouponProductData.discount_fee);
                ((TextView) findViewById(R.id.coupon_money)).setText("-¥" + MathExtend.retain2(mCouponProductData.discount_fee));
                // Keeps the discount string for orderCreate's order_amount calculation.
                mDiscount = mCouponProductData.discount_fee;
                // Single mode subtracts the discount from the full total, e.g. 298.50 − "50" =
                // 248.50, and stores it in mPayMoney.
                if (!mProductDetailRep.data.show_sex.equals("1")) {
                    mPayMoney = NumFormatUtils.keepTwoDecimals(mProductTotalMoney - Double.parseDouble(mCouponProductData.discount_fee));
                    ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney) + "");
                } else {
                    // In sex-split mode mPayMoney is not changed. With a zero advance, the pay
                    // field shows total minus discount as a decimal string; otherwise the
                    // unreduced advance is shown.
                    if (MathExtend.retain2(mPayMoney).equals("0.00")) {
                        ((TextView) findViewById(R.id.pay_money))
                                .setText(MathExtend.subtract(mProductTotalMoney + "", mCouponProductData.discount_fee));
                    } else {
                        ((TextView) findViewById(R.id.pay_money)).setText(MathExtend.retain2(mPayMoney));
                    }
                }
                break;
        }
    }

    private void orderCreate() {
        // In sex-split mode the quantity sent is the sum of both counts, e.g. 2 men + 1 woman = 3.
        mBuyNum = mProductDetailRep.data.show_sex.equals("1") ? mMaleNum + mFemaleNum : mBuyNum;
        // Submission stops with a toast if nothing is counted or no date has been accepted,
        // checked in that order.
        if (mBuyNum < 1) {
            PromptUtils.showToast("请选择数量");
            return;
        }
        if (TextUtils.isEmpty(mAppointTime)) {
            PromptUtils.showToast("请选择预约日期");
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("goods_id", mProductId);
        map.put("order_count", mBuyNum);
        map.put("order_count_man", mMaleNum);
        map.put("order_count_woman", mFemaleNum);
        // The appointment string is parsed again and the result divided by 1000 before it is sent.
        map.put("reservation_at", (DateFormatUtils.getStringToDate(mAppointTime)) / 1000);
        map.put("devicetype", 2);
        // An empty string is sent when no coupon is chosen.
        map.put("discount_id", mCouponProductData == null ? "" : mCouponProductData.id);
        // Sends mPayMoney as it stands: the advance total in sex-split mode, or the coupon-reduced
        // price in single mode.
        map.put("order_advance_payment", mPayMoney);
        // order_amount is the product total minus mDiscount, worked as decimal strings. A total of
        // 3000.00 and a discount of "50" give 2950. Once a count change has cleared the coupon,
        // nothing is subtracted.
        map.put("order_amount", MathExtend.subtract(mProductTotalMoney + "", mCouponProductData == null ? "0.00" : mDiscount));
        map.put("is_agreement", 1);
        // The order request is issued only inside checkToken's callback. It runs on the io
        // scheduler and delivers its result on the main thread, so the toasts and startActivity
        // run on the UI thread.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().orderCreate(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<OrderCreateRep>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any transport or parsing error gives one generic failure toast.
                                PromptUtils.showToast("下单失败，请稍后重试");
                            }

                            @Override
                            public void onNext(OrderCreateRep rep) {
                                // errCode "0" means success. The response's order id, number and
                                // pay_money are passed to OrderPayActivity with order_type "3".
                                // This screen is not finished and stays on the back stack.
                                if (rep.errCode.equals("0")) {
                                    PromptUtils.showToast("亲，请在1小时内支付，超过1小时，系统将自动取消订单哦！");
                                    startActivity(new Intent(InputInfoActivity.this, OrderPayActivity.class)
                                            .putExtra("order_id", rep.data.order_id)
                                            .putExtra("order_type", "3")
                                            .putExtra("order_num", rep.data.order_number)
                                            .putExtra("amount_rel", rep.data.pay_money));
                                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                                } else {
                                    // Any other errCode shows the server's errMsg.
                                    PromptUtils.showToast(rep.errMsg);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Looks up coupons for this product with use_confine 2 and the current mProductTotalMoney. It
     * only updates the hint text and never selects a coupon.
     */
    private void getCouponProduct() {
        final Map<String, Object> map = new HashMap<>();
        map.put("relation_id", mProductDetailRep.data.id);
        map.put("use_confine", 2);
        map.put("amount", mProductTotalMoney);
        // Like orderCreate, the request is sent only after checkToken calls back.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().couponProduct(UserManager.getHeadAccessToken(), map)
                        .compose(new RxTransformer<CouponProductRep>())
                        .subscribe(new ApiSubscriber<CouponProductRep>() {
                            @Override
                            public void onFailed(Throwable rep) {
                            }

                            @Override
                            public void onSuccess(CouponProductRep rep) {
                                // Shows how many coupons are usable, or a no-coupons message when
                                // the list is empty.
                                if (rep.data.size() > 0) {
                                    ((TextView) findViewById(R.id.coupon_desc)).setText("您有" + rep.data.size() + "张优惠券可用");
                                } else {
                                    ((TextView) findViewById(R.id.coupon_desc)).setText("暂无优惠券可用");
                                }
                            }
                        });
            }
        });

    }
}
