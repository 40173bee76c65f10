/*
 * Confirmation screen for a doctor-consultation booking. It reads the selected doctor, day and
 * hour slot from the InquiryDataManager singleton and shows them. It keeps a running total of
 * consult cost plus optional translation cost minus one coupon discount. All amounts are decimal
 * strings combined through MathExtend, and countAmount redraws them after every change. The
 * translation offer is fetched asynchronously at startup, and the toggle ignores taps until it
 * arrives. Submitting posts a reservation order; on success it clears the inquiry data, opens the
 * payment screen and removes the ask-doctor activities registered in onCreate.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.CouponProductRep;
import com.android.sensu.medical.response.CreateReservationOrderRep;
import com.android.sensu.medical.response.DoctorDetailRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.TranslateRep;
import com.android.sensu.medical.utils.MathExtend;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubmitOrderActivity extends BaseActivity  implements View.OnClickListener{


    private DoctorDetailRep mDoctorDetailRep;
    /**
     * Amount payable after translation and discount. The coupon picker adds the discount back onto
     * it to get the pre-coupon total.
     */
    private String mFinalPayment = "0.00";
    private String mTotalAmount = "0.00";
    /**
     * Mirrors the selected state of the translate view; flipped only in onClick.
     */
    private boolean mIsNeedTranslate;
    private TranslateRep mTranslateRep;
    private CouponProductRep.CouponProductData mCouponProductData;
    private String mDiscountAmount = "0.00";
    /**
     * Stays "0.00" while translation is off. createReservationOrder compares against that exact
     * string to decide whether to send a translation id.
     */
    private String mTranslateCost = "0.00";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        // Registering here lets removeAskDoctorActivities, called after a successful order, act on
        // this screen along with the rest of the booking flow.
        ActivityManager.getInstance().AddAskDoctorActivities(this);
        if (mTitleView !=null) {
            mTitleView.setTitle("填写订单");
            mTitleView.setSubImg(R.drawable.doctor_helper, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initUdesk();
                }
            });
        }
        // When no doctor is stored, the consult total stays "0.00" and getTranslate returns
        // without a request.
        mDoctorDetailRep = InquiryDataManager.getInstance().getDoctor();
        if (mDoctorDetailRep != null) {
            ImageUtils.loadImageView(this,mDoctorDetailRep.data.avator, (ImageView) findViewById(R.id.doctor_head),R.drawable.resouce_doctor_head);
            ((TextView)findViewById(R.id.doctor_name)).setText(mDoctorDetailRep.data.name);
            ((TextView)findViewById(R.id.hospital_name)).setText(mDoctorDetailRep.data.country+" "+mDoctorDetailRep.data.hospital);
            ((TextView)findViewById(R.id.service_cost)).setText("¥"+mDoctorDetailRep.data.cost);
            mTotalAmount = mDoctorDetailRep.data.cost;

        }
        ((TextView)findViewById(R.id.appoint_time)).setText(getTime());
        // Run once before any coupon or translation is chosen, so the price rows show the bare
        // consult cost, e.g. cost "100.00" gives final 100 minus 0.
        countAmount();
        findViewById(R.id.submit_order).setOnClickListener(this);
        findViewById(R.id.coupon_layout).setOnClickListener(this);
        findViewById(R.id.online_rule).setOnClickListener(this);
        findViewById(R.id.translate).setOnClickListener(this);
        // Started last; its reply lands later on the main thread and only then enables the
        // translate toggle.
        getTranslate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_order:
                createReservationOrder();
                break;
            case R.id.coupon_layout:
                // product_total_amount is the pre-coupon total, so any selected translation is
                // included. With consult 100, translation 20 and discount 10, final is 110 and
                // this sends 110 + 10 = 120.
                startActivityForResult(new Intent(this,CouponProductActivity.class)
                        .putExtra("main_product_id",mDoctorDetailRep.data.id)
                        .putExtra("type","3")
                        .putExtra("product_total_amount",MathExtend.add(mFinalPayment,mDiscountAmount)),10001);
                break;
            case R.id.online_rule:
                startActivity(new Intent(this,WebViewActivity.class)
                        .putExtra("title","咨询服务协议")
                        .putExtra("url","https://api.medical.example/site/agreement?format_=1&type=2"));
                overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                break;
            case R.id.translate:
                // A missing offer or status "2" makes the toggle do nothing, leaving translation
                // off.
                if (mTranslateRep == null || mTranslateRep.data.status.equals("2")) {
                    return;
                }
                // Each tap flips the flag, the view's selected state and the translation cost
                // together, then recomputes the total.
                if (mIsNeedTranslate) {
                    findViewById(R.id.translate).setSelected(false);
                    mIsNeedTranslate = false;
                    mTranslateCost = "0.00";
                    countAmount();
                }else {
                    findViewById(R.id.translate).setSelected(true);
                    mIsNeedTranslate = true;
                    mTranslateCost = mTranslateRep.data.cost;
                    countAmount();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results leave the current coupon untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 10001) {
           // A new coupon replaces the previous one, so discounts never stack.
           mCouponProductData = (CouponProductRep.CouponProductData)data.getSerializableExtra("coupon");
           mDiscountAmount = mCouponProductData.discount_fee;
           ((TextView)findViewById(R.id.coupon_desc)).setText(mCouponProductData.title);
            countAmount();
        }

    }

    /**
     * Fetches the translation offer for the current doctor with type "1". A failed call or a
     * non-"0" errCode leaves mTranslateRep null. The toggle then stays inert and the order sends
     * translate_id 0.
     */
    private void getTranslate() {
        if (mDoctorDetailRep == null) {
            return;
        }

        final Map<String,Object> map = new HashMap<>();
        map.put("doctor_id",mDoctorDetailRep.data.id);
        map.put("type","1");
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // Work runs on the io scheduler and the result is observed on the main thread, so
                // mTranslateRep is written on the same thread onClick reads it.
                ApiManager.getApiService().v2_translate(UserManager.getHeadAccessToken(),map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<TranslateRep>() {
                            @Override
                            public void onFailed(Throwable e) {

                            }

                            @Override
                            public void onSuccess(TranslateRep result) {
                                if (!result.errCode.equals("0")) {
                                    return;
                                }
                                mTranslateRep = result;
                            }
                        });
            }
        });
    }

    private void createReservationOrder() {

        final Map<String,Object> map = new HashMap<>();
        // Reads the doctor from the manager again rather than from mDoctorDetailRep.
        map.put("doctor_id",InquiryDataManager.getInstance().getDoctor().data.id);

        // A real translation id is sent only when an offer exists, its status is not "2" and the
        // user turned translation on. Every other case sends 0.
        if (mTranslateRep != null && !mTranslateRep.data.status.equals("2")) {
            if (mTranslateCost.equals("0.00")) {
                map.put("translate_id",0);
            }else {
                map.put("translate_id",mTranslateRep.data.id);
            }
        }else {
            map.put("translate_id",0);
        }

        // The service-selection path has no symptoms form, so it sends no symptoms id.
        map.put("patient_symptoms_id", InquiryDataManager.getInstance().getAskDoctorRep() == null ? "" : InquiryDataManager.getInstance().getAskDoctorRep().data.id);
        map.put("discount_id", mCouponProductData == null ? "" : mCouponProductData.id);
        // Day and hour slot fall back to empty strings when none is stored.
        map.put("day",InquiryDataManager.getInstance().getDay() == null?"":InquiryDataManager.getInstance().getDay());
        map.put("type",InquiryDataManager.getInstance().getTime() == null?"":InquiryDataManager.getInstance().getTime());
        map.put("devicetype",2);
        // Unix time in seconds.
        map.put("timestamp",System.currentTimeMillis()/1000L);
        // The order request is issued only inside the token-check callback.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().v2_createReservationOrder(UserManager.getHeadAccessToken(),map)
                        .compose(new RxTransformer<CreateReservationOrderRep>())
                        .subscribe(new ApiSubscriber<CreateReservationOrderRep>() {
                            @Override
                            public void onSuccess(CreateReservationOrderRep result) {
                                // Inquiry data is reset before navigating, so a later booking
                                // starts from empty state.
                                InquiryDataManager.getInstance().resetData();
                                PromptUtils.showToast("亲，请在1小时内支付，超过1小时，系统将自动取消订单哦！");
                                startActivity(new Intent(SubmitOrderActivity.this,OrderPayActivity.class)
                                        .putExtra("order_id",result.data.order_id)
                                        .putExtra("order_num",result.data.order_number)
                                        .putExtra("order_type","2")
                                        .putExtra("amount_rel", MathExtend.retain2(result.data.amount_rel)));
                                overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                                ActivityManager.getInstance().removeAskDoctorActivities();
                            }

                            @Override
                            public void onFailed(Throwable e) {
                            }
                        });
            }
        });
    }

    /**
     * Formats the slot as "day HH:00-HH:00", treating the stored time as an hour number. For
     * example, time "9" gives "09:00-10:00" and time "23" gives "23:00-24:00".
     */
    private String getTime() {
        String timeStr = InquiryDataManager.getInstance().getTime();
        return InquiryDataManager.getInstance().getDay()+" "+ String.format("%02d", Integer.parseInt(timeStr)) +":00-"+ String.format("%02d", Integer.parseInt(timeStr)+1) +":00";
    }

    private void countAmount() {
        // final = (consult + translation) − discount, using MathExtend string arithmetic, e.g. 100
        // + 20 − 10 gives 110.
        mFinalPayment = MathExtend.subtract(MathExtend.add(mTotalAmount,mTranslateCost),mDiscountAmount);
        ((TextView) findViewById(R.id.translate_price)).setText("¥"+mTranslateCost);
        ((TextView) findViewById(R.id.consult_price)).setText("¥"+mTotalAmount);
        ((TextView) findViewById(R.id.coupon_price)).setText("-¥"+ mDiscountAmount);
        ((TextView) findViewById(R.id.final_payment)).setText(mFinalPayment);
    }

    /**
     * Asks the backend for chat credentials, then starts a support chat with the doctor. The SDK
     * is initialised with the returned uuid, sign and timestamp before customer info is set and
     * the chat with the doctor's euid is opened. This call goes out directly, without the token
     * check used by the order requests.
     */
    private void initUdesk() {
        Map<String, Object> params = new HashMap<>();
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), params)
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(final InitUdeskRep result) {
                        UdeskSDKManager.getInstance().setProductMessage(null);
                        UdeskSDKManager.getInstance().init(SubmitOrderActivity.this, result.data.uuid, result.data.sign, result.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().entryChat(SubmitOrderActivity.this, mDoctorDetailRep.data.euid);
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }
}
