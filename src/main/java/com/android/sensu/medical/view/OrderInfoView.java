/*
 * Shows one order's details in an inflated layout and picks which action buttons to show from the
 * order's status code. onFinishInflate looks up the child views and attaches click handlers.
 * setOrderInfo then stores the response, the order id and the contact callback, fills the text
 * fields and sets button visibility for status 1 to 5. Most handlers read the stored response to
 * open the pay, report, patient-entry or notice screens, so setOrderInfo must run before any
 * button is tapped. Cancel posts the stored order id to the server after a token check and, on
 * success, hides every action.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.OrderPayActivity;
import com.android.sensu.medical.activity.contract.PENoticeActivity;
import com.android.sensu.medical.activity.contract.PEPatientActivity;
import com.android.sensu.medical.activity.contract.ReportActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.PeOrderDetailRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderInfoView extends LinearLayout {

    /**
     * Set by setOrderInfo. The pay, report, patient-entry and notice handlers dereference its
     * data, so they depend on setOrderInfo having been called.
     */
    private PeOrderDetailRep mOrderDetailRep;

    /**
     * May be null, in which case a tap on the contact view does nothing.
     */
    private OnContactClick mContactClickListener;

    /**
     * Id handed to setOrderInfo and sent by orderCancel. It is kept apart from the order id inside
     * the response, which the other buttons use.
     */
    private String mOrderId;
    ImageView mImage;
    TextView mName;
    TextView mAppointTime;
    TextView mAmount;
    TextView mStatus;
    TextView mContact;

    TextView tvInput;

    private TextView mGoPay;
    private TextView mCancelOrder;
    private TextView mRefund;
    TextView tvReport;
    TextView tvNotice;


    public OrderInfoView(Context context) {
        super(context);
    }

    public OrderInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs after the children are added, so findViewById can only resolve them
        // from here, not from the constructors.
        mGoPay = (TextView) findViewById(R.id.go_pay);
        mCancelOrder = (TextView) findViewById(R.id.cancel_order);
        mRefund = (TextView) findViewById(R.id.refund);

        mImage = (ImageView) findViewById(R.id.image);
        mName = (TextView) findViewById(R.id.name);
        mAppointTime = (TextView) findViewById(R.id.appoint_time);
        mAmount = (TextView) findViewById(R.id.amount);
        mStatus = (TextView) findViewById(R.id.status);

        mContact = (TextView) findViewById(R.id.order_contact);
        mRefund = (TextView) findViewById(R.id.refund);
        tvReport = (TextView) findViewById(R.id.tv_report);
        mGoPay = (TextView) findViewById(R.id.go_pay);
        mCancelOrder = (TextView) findViewById(R.id.cancel_order);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        tvInput = (TextView) findViewById(R.id.tv_input_patient);

        mCancelOrder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                orderCancel();
            }
        });

        // Passes order id, order number, goods id and amount to the pay screen, with a fixed
        // order_type of "3". It then finishes the host activity, which takes it off the back
        // stack. Both casts require the view's context to be an Activity.
        mGoPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), OrderPayActivity.class)
                        .putExtra("order_id", String.valueOf(mOrderDetailRep.data.getOrder_id()))
                        .putExtra("order_num", mOrderDetailRep.data.getOrder_number())
                        .putExtra("order_type", "3")
                        .putExtra("order_pe", String.valueOf(mOrderDetailRep.data.getGoods_id()))
                        .putExtra("amount_rel", mOrderDetailRep.data.getMoney_pay()));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                ((Activity) getContext()).finish();
            }
        });
        tvReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report screen gets the id under the upper-case key ORDER_ID as an Integer
                // extra, unlike the String extra the pay screen gets.
                getContext().startActivity(new Intent(getContext(), ReportActivity.class)
                        .putExtra("ORDER_ID", Integer.valueOf(mOrderDetailRep.data.getOrder_id())));
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });

        tvInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are passed with the getters' own types, without the String.valueOf
                // conversion the pay handler applies.
                getContext().startActivity(new Intent(getContext(), PEPatientActivity.class)
                        .putExtra("order_id", mOrderDetailRep.data.getOrder_id())
                        .putExtra("order_pe", mOrderDetailRep.data.getGoods_id())
                        .putExtra("order_num", mOrderDetailRep.data.getOrder_number())
                );
            }
        });

        tvNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice screen gets the host activity, the flag true, and the order and goods
                // ids converted to strings.
                PENoticeActivity.show((Activity)getContext(), true, String.valueOf(mOrderDetailRep.data.getOrder_id()),
                        String.valueOf(mOrderDetailRep.data.getGoods_id())
                );
                ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });

        mContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the order detail stored by setOrderInfo, so the callback receives the
                // whole detail object. Before that call the tag is null.
                PeOrderDetailRep.PEOrderDetail tag = (PeOrderDetailRep.PEOrderDetail) mContact.getTag();
                if (mContactClickListener != null) {
                    mContactClickListener.talkTo(tag);
                }
            }
        });
    }

    /**
     * Stores the inputs, copies fields of rep.data into the text views and then maps
     * data.getStatus() to button visibility. rep and rep.data are dereferenced without checks.
     */
    public void setOrderInfo(String id, PeOrderDetailRep rep, OnContactClick contactClickListener) {
        mContactClickListener = contactClickListener;
        mOrderId = id;
        mOrderDetailRep = rep;
        PeOrderDetailRep.PEOrderDetail data = mOrderDetailRep.data;


        ImageUtils.loadRoundImageView(getContext(), data.getGoods_cover(), mImage);
        mName.setText(data.getGoods_name());
        // The reservation date is turned into a string first and then formatted by DateFormatUtils
        // with the pattern yyyy-MM-dd.
        mAppointTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd", String.valueOf(data.getReservation_date())));
        mAmount.setText(data.getSale_price());

        // The contact view is only ever hidden here and never made visible again, so calling this
        // again with an agent present does not restore it.
        mContact.setTag(mOrderDetailRep.data);
        if (rep.data.getAgent() == null) {
            mContact.setVisibility(GONE);
        }

        // When person or report is null, those fields keep whatever text they already had.
        if (mOrderDetailRep.data.getPerson() != null) {
            TextView tvName = (TextView) findViewById(R.id.tv_user_name);
            tvName.setText(mOrderDetailRep.data.getPerson().getName());

            TextView tvPhone = (TextView) findViewById(R.id.tv_phone_user);
            tvPhone.setText(mOrderDetailRep.data.getPerson().getPhone());
        }

        if (mOrderDetailRep.data.getReport() != null) {
            TextView tvName = (TextView) findViewById(R.id.tv_report_name);
            tvName.setText(mOrderDetailRep.data.getReport().getName());

            TextView tvPhone = (TextView) findViewById(R.id.tv_report_phone);
            tvPhone.setText(mOrderDetailRep.data.getReport().getPhone());

            TextView tvAddress = (TextView) findViewById(R.id.tv_address);
            tvAddress.setText(mOrderDetailRep.data.getReport().getAddress());
        }

        TextView appointInfo = (TextView) findViewById(R.id.order_num);
        appointInfo.setText(mOrderDetailRep.data.getOrder_number());

        TextView orderTime = (TextView) findViewById(R.id.order_time);
        orderTime.setText(DateFormatUtils.getDateTimeToString(data.getOrder_time()));

        ((TextView) findViewById(R.id.ready_payment)).setText(mOrderDetailRep.data.getAdvance_payment());
        ((TextView) findViewById(R.id.ready_final_payment)).setText(mOrderDetailRep.data.getFinal_payment());

        // The report button starts hidden; only the status 3 branch shows it.
        tvReport.setVisibility(GONE);

        mStatus.setText(data.getStatus_text());

        // Status 1 shows pay and cancel. Status 2 shows the notice button, plus patient entry when
        // no person is recorded. Status 3 shows the report button. Status 4 shows no actions.
        // Status 5 shows the refund label. Any other value leaves the buttons as laid out, except
        // that the report button stays hidden.
        if (data.getStatus() == 1) {// 待付款
            mStatus.setTextColor(Color.parseColor("#D73D3D"));
            mGoPay.setVisibility(VISIBLE);
            mCancelOrder.setVisibility(VISIBLE);

            mRefund.setVisibility(GONE);
            tvNotice.setVisibility(GONE);
            tvInput.setVisibility(GONE);
            tvReport.setVisibility(GONE);
        } else if (data.getStatus() == 2) {
            mStatus.setTextColor(Color.parseColor("#D73D3D"));

            mGoPay.setVisibility(GONE);
            mCancelOrder.setVisibility(GONE);
            mRefund.setVisibility(GONE);
            tvReport.setVisibility(GONE);

            tvNotice.setVisibility(VISIBLE);
            // This branch only sets the patient-entry button visible and never hides it. When a
            // person exists, the button keeps its previous visibility.
            if (data.getPerson() == null) {
                tvInput.setVisibility(VISIBLE);
            }

        } else if (data.getStatus() == 3) {
            mStatus.setTextColor(Color.parseColor("#3D68D7"));

            mGoPay.setVisibility(GONE);
            mCancelOrder.setVisibility(GONE);
            mRefund.setVisibility(GONE);
            tvReport.setVisibility(VISIBLE);

            tvNotice.setVisibility(GONE);
            tvInput.setVisibility(GONE);

        } else if (data.getStatus() == 4) {
            mStatus.setTextColor(this.getResources().getColor(R.color.black_999999));

            mGoPay.setVisibility(GONE);
            mCancelOrder.setVisibility(GONE);
            mRefund.setVisibility(GONE);
            tvReport.setVisibility(GONE);

            tvNotice.setVisibility(GONE);
            tvInput.setVisibility(GONE);

        } else if (data.getStatus() == 5) {// 退款
            mStatus.setTextColor(this.getResources().getColor(R.color.black_999999));

            mGoPay.setVisibility(GONE);
            mCancelOrder.setVisibility(GONE);
            mRefund.setVisibility(VISIBLE);
            tvReport.setVisibility(GONE);

            tvNotice.setVisibility(GONE);
            tvInput.setVisibility(GONE);

            // Without a refund object the refund label keeps its layout text.
            if (data.getRefund() != null) {
                mRefund.setText(data.getRefund().getStatus_text());
            }
        }
    }

    /**
     * Implemented by the host to react to a tap on the contact view; it receives the order detail
     * stored in that view's tag.
     */
    public interface OnContactClick {
        void talkTo(PeOrderDetailRep.PEOrderDetail orderInfo);
    }


    /**
     * Sends mOrderId, not the id in the response. The request runs after ParamsManger.checkToken
     * calls back. It goes out on the io scheduler, and results are observed on the main thread
     * because onNext changes views.
     */
    private void orderCancel() {
        final Map<String, Object> map = new HashMap<>();
        map.put("order_id", mOrderId);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().orderCancel(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            // On error the card stays as it was and a message is shown.
                            @Override
                            public void onError(Throwable e) {
                                PromptUtils.showToast("取消订单失败，请重试");
                            }

                            @Override
                            public void onNext(BaseRep o) {
                                // The server message is shown whatever the outcome. Only errCode
                                // "0" counts as success; it then changes the status text locally
                                // and hides all actions without reloading the order.
                                PromptUtils.showToast(o.errMsg);
                                if (o.errCode.equals("0")) {
                                    ((TextView) findViewById(R.id.status)).setText("订单取消");
                                    mGoPay.setVisibility(GONE);
                                    mCancelOrder.setVisibility(GONE);
                                    mRefund.setVisibility(GONE);
                                    tvReport.setVisibility(GONE);
                                    tvNotice.setVisibility(GONE);
                                    tvInput.setVisibility(GONE);
                                }
                            }
                        });
            }
        });
    }
}
