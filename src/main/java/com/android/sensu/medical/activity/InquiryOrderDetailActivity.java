/*
 * Shows one inquiry order, identified by the "order_id" extra. It fetches the order again on every
 * resume and renders its amounts, dates, status and the action buttons that fit its status,
 * product type and review flag. The last successful response is kept in mInquiryOrderDetailRep,
 * which the click handlers read. It stays null until the first fetch succeeds. Clicks lead to
 * payment, cancellation, evaluation, a group chat, the disease description, doctor suggestions or
 * the consultation itself. A successful cancel fetches the detail again, so the page redraws in
 * its new state.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.agora.openvcall.ui.ChatActivity;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.InquiryOrderDetailRep;
import com.android.sensu.medical.response.ReservationVideoRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.TitleView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends the call-screen base activity, which is where the unqualified checkSelfPermissions used
 * for video consultations comes from.
 */
public class InquiryOrderDetailActivity extends com.android.sensu.medical.agora.openvcall.ui.BaseActivity implements View.OnClickListener{

    TextView mGoPay;
    TextView mCancel;
    TextView mReview;
    TextView mCheckReview;
    TextView mHistory;
    TextView mSuggest;
    TextView mIntoInquiry;

    /**
     * Read once in onCreate. Used for the detail fetch, cancel, evaluation, video reservation and
     * suggestion requests, so these work even before the detail response arrives.
     */
    private String mOrderId;
    /**
     * Null until the first response with errCode "0". A later error response leaves the previous
     * value in place.
     */
    private InquiryOrderDetailRep mInquiryOrderDetailRep;
    /**
     * Both hooks are required by the base class and do nothing here; all setup happens in
     * onCreate.
     */
    @Override
    protected void deInitUIandEvent() {
    }

    @Override
    protected void initUIandEvent() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_order_detail);
        TitleView titleView = (TitleView)findViewById(R.id.title_view);
        if (titleView != null) {
            titleView.setTitle("订单详情");
        }

        // onCreate always runs before onResume, so the id is set before getInquiryOrderDetail
        // first uses it.
        mOrderId = getIntent().getStringExtra("order_id");

        mGoPay = (TextView)findViewById(R.id.go_pay);
        mCancel = (TextView)findViewById(R.id.cancel_order);
        mReview = (TextView)findViewById(R.id.review);
        mCheckReview = (TextView)findViewById(R.id.check_review);
        mHistory = (TextView)findViewById(R.id.history);
        mSuggest = (TextView)findViewById(R.id.suggest);
        mIntoInquiry = (TextView)findViewById(R.id.into_inquiry);
        // The disease description row is a plain view, not one of the fields above, so only its
        // click listener is wired.
        findViewById(R.id.disease_desc).setOnClickListener(this);
        mGoPay.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mReview.setOnClickListener(this);
        mCheckReview.setOnClickListener(this);
        mHistory.setOnClickListener(this);
        mSuggest.setOnClickListener(this);
        mIntoInquiry.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requests the order each time the screen comes back, so changes made in the payment or
        // evaluation screens appear on return.
        getInquiryOrderDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_pay:
                if (mInquiryOrderDetailRep == null) {
                    return;
                }
                // Mirrors the amount label logic in onNext. Status "1" (pending payment) and "4"
                // (cancelled) pass amount, every other status passes amount_rel as "amount_rel".
                if (mInquiryOrderDetailRep.data.order.status.equals("1") || mInquiryOrderDetailRep.data.order.status.equals("4")) {
                    startActivity(new Intent(this, OrderPayActivity.class).putExtra("order_id", mInquiryOrderDetailRep.data.order.id).putExtra("order_type", "2")
                            .putExtra("order_num", mInquiryOrderDetailRep.data.order.order_number).putExtra("amount_rel", mInquiryOrderDetailRep.data.order.amount));
                } else {
                    startActivity(new Intent(this, OrderPayActivity.class).putExtra("order_id", mInquiryOrderDetailRep.data.order.id).putExtra("order_type", "2")
                            .putExtra("order_num", mInquiryOrderDetailRep.data.order.order_number).putExtra("amount_rel", mInquiryOrderDetailRep.data.order.amount_rel));
                }

                // Every forward navigation here slides in from the right, paired with the
                // out_right exit in finish.
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.cancel_order:
                // Needs only mOrderId, so cancel works even before the detail has loaded. The page
                // refreshes only when the server replies with errCode "0".
                reservationOrderCancel(mOrderId);
                break;
            case R.id.review:
            case R.id.check_review:
                // Both the evaluate and view-evaluation buttons open the same screen. The
                // is_review flag passed along distinguishes the two.
                startActivity(new Intent(this, EvaluationActivity.class).putExtra("id", mOrderId).putExtra("type", "3").putExtra("is_review", mInquiryOrderDetailRep.data.order.is_review));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.history:
                if (mInquiryOrderDetailRep == null) {
                    return;
                }
                // Connects to RongIM with the stored token on each click. The group chat opens
                // only inside onSuccess, after the current user's id, nickname and avatar are set.
                // A bad token and any other error show the same toast.
                RongIM.connect(UserManager.getRongToken(), new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        PromptUtils.showToast("聊天连接失败，请重试");
                    }

                    @Override
                    public void onSuccess(String userId) {
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(userId, UserManager.getNickName(), Uri.parse(UserManager.getAvatar())));
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                        RongIM.getInstance().startGroupChat(InquiryOrderDetailActivity.this, mInquiryOrderDetailRep.data.order.rongcloud_group_id, mInquiryOrderDetailRep.data.order.rel_doctor_name);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        PromptUtils.showToast("聊天连接失败，请重试");
                    }
                });
                break;
            case R.id.disease_desc:
                if (mInquiryOrderDetailRep == null) {
                    return;
                }
                startActivity(new Intent(this, DiseaseDescActivity.class).putExtra("patient", mInquiryOrderDetailRep.data.patient));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
            case R.id.into_inquiry:
                // Product type "2" is labelled picture-and-text consultation in onNext; any other
                // value is treated as video.
                if (mInquiryOrderDetailRep.data.order.products_type.equals("2")) {
                    startActivity(new Intent(this, DiseaseConsultActivity.class).putExtra("doctor_name", mInquiryOrderDetailRep.data.order.rel_doctor_name).putExtra("order_id", mOrderId));
                    overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    // video consultation opens at most five minutes before the appointment
                    if ((Long.parseLong(mInquiryOrderDetailRep.data.order.start_time) - (System.currentTimeMillis() / 1000)) > 5 * 60) {
                        // Reached when start_time, in epoch seconds, is more than 300 s away. For
                        // example, 1000 s ahead gives 1000 > 300 and shows this toast. Exactly 300
                        // s ahead, or any time after the start, passes the check.
                        PromptUtils.showToast("预约时间尚未开始");
                        return;
                    }
                    // If the permission check returns false, this click does nothing further.
                    if (checkSelfPermissions()) {
                        getReservationVideo();
                    }
                }
                break;
            case R.id.suggest:
                startActivity(new Intent(this, DoctorSuggestActivity.class).putExtra("order_id", mOrderId));
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;
        }
    }

    /**
     * Asks the server to reserve the video session for this order. On success it opens
     * ChatActivity, passing the returned number as "ecHANEL", an empty "xdL_encr_key_", and the
     * first entry of the encryption_mode_values array as "tOK_edsx_Mode".
     */
    private void getReservationVideo() {
        ApiManager.getApiService().reservationVideo(UserManager.getHeadAccessToken(), mOrderId)
                .compose(new RxTransformer<ReservationVideoRep>())
                .subscribe(new ApiSubscriber<ReservationVideoRep>() {

                    @Override
                    public void onFailed(Throwable e) {
                    }

                    @Override
                    public void onSuccess(ReservationVideoRep reservationVideoRep) {
                        Intent intent = new Intent(InquiryOrderDetailActivity.this, ChatActivity.class);
                        intent.putExtra("ecHANEL", reservationVideoRep.data.number);
                        intent.putExtra("xdL_encr_key_", "");
                        intent.putExtra("tOK_edsx_Mode", getResources().getStringArray(R.array.encryption_mode_values)[0]);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Runs the request on the io scheduler and delivers on the main thread, so onNext can touch
     * views directly. A transport error toasts the exception text. A reply whose errCode is not
     * "0" toasts errMsg and leaves the screen unchanged.
     */
    private void getInquiryOrderDetail() {
        ApiManager.getApiService()
                .v2_reservationOrderDetail(UserManager.getHeadAccessToken(), mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InquiryOrderDetailRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast(e.toString());
                    }

                    @Override
                    public void onNext(InquiryOrderDetailRep inquiryOrderDetailRep) {
                        if (!inquiryOrderDetailRep.errCode.equals("0")) {
                            PromptUtils.showToast(inquiryOrderDetailRep.errMsg);
                            return;
                        }
                        // Stored before any rendering, so clicks made after this point see the new
                        // response.
                        mInquiryOrderDetailRep = inquiryOrderDetailRep;
                        // Sets the label and final amount. Status "1" shows "需付款" with amount and
                        // "4" shows "应付款" with amount. Any other status shows "实付款" with
                        // amount_rel. The total_amount row below always shows amount.
                        switch (mInquiryOrderDetailRep.data.order.status) {
                            case "1":
                                ((TextView)findViewById(R.id.money_desc)).setText("需付款");
                                ((TextView)findViewById(R.id.final_amount)).setText("¥" + inquiryOrderDetailRep.data.order.amount );
                                break;
                            case "4":
                                ((TextView)findViewById(R.id.money_desc)).setText("应付款");
                                ((TextView)findViewById(R.id.final_amount)).setText("¥" + inquiryOrderDetailRep.data.order.amount );
                                break;
                            default:
                                ((TextView)findViewById(R.id.money_desc)).setText("实付款");
                                ((TextView)findViewById(R.id.final_amount)).setText("¥" + inquiryOrderDetailRep.data.order.amount_rel );
                                break;
                        }
                        ((TextView)findViewById(R.id.inquiry_type)).setText(inquiryOrderDetailRep.data.order.products_type.equals("2") ? "图文咨询" : "视频咨询");
                        ((TextView)findViewById(R.id.doctor_name)).setText(inquiryOrderDetailRep.data.order.rel_doctor_name);
                        ((TextView)findViewById(R.id.appoint_time)).setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", inquiryOrderDetailRep.data.order.start_time));
                        ((TextView)findViewById(R.id.discount_name)).setText(TextUtils.isEmpty(inquiryOrderDetailRep.data.order.discount_name) ? "未使用" : inquiryOrderDetailRep.data.order.discount_name);
                        ((TextView)findViewById(R.id.discount_amount)).setText("-¥" + inquiryOrderDetailRep.data.order.discount_fee);
                        ((TextView)findViewById(R.id.total_amount)).setText("¥" + inquiryOrderDetailRep.data.order.amount);
                        ((TextView)findViewById(R.id.order_num)).setText(inquiryOrderDetailRep.data.order.order_number);
                        ((TextView)findViewById(R.id.create_at)).setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", inquiryOrderDetailRep.data.order.created_at));
                        // is_review "1" gives "评价" (evaluate) and any other value gives "查看评价".
                        // The visibility logic below instead keys on is_review "2" to show
                        // mCheckReview.
                        mReview.setText(inquiryOrderDetailRep.data.order.is_review.equals("1") ? "评价" : "查看评价");
                        // Status "1" shows pay and cancel. Status "2" shows only the
                        // enter-consultation button. Status "3" shows evaluate or view-evaluation.
                        // Statuses "4" and "9" hide all six buttons. Any other status leaves the
                        // status text and button visibility as they were. mHistory is never
                        // toggled here and keeps its layout visibility.
                        if (inquiryOrderDetailRep.data.order.status.equals("1")) {
                            ((TextView)findViewById(R.id.status)).setText("待付款");
                            mGoPay.setVisibility(View.VISIBLE);
                            mSuggest.setVisibility(View.GONE);
                            mCancel.setVisibility(View.VISIBLE);
                            mReview.setVisibility(View.GONE);
                            mCheckReview.setVisibility(View.GONE);
                            mIntoInquiry.setVisibility(View.GONE);
                        } else if (inquiryOrderDetailRep.data.order.status.equals("2")) {
                            ((TextView)findViewById(R.id.status)).setText("已付款");
                            mGoPay.setVisibility(View.GONE);
                            mSuggest.setVisibility(View.GONE);
                            mCancel.setVisibility(View.GONE);
                            mReview.setVisibility(View.GONE);
                            mCheckReview.setVisibility(View.GONE);
                            mIntoInquiry.setVisibility(View.VISIBLE);
                        } else if (inquiryOrderDetailRep.data.order.status.equals("3")) {
                            ((TextView)findViewById(R.id.status)).setText("已完成");
                            mGoPay.setVisibility(View.GONE);
                            mIntoInquiry.setVisibility(View.GONE);
                            mCancel.setVisibility(View.GONE);
                            // Only product type "1" (video) gets the doctor-suggestion button. The
                            // review branches below are the same for both product types.
                            if (inquiryOrderDetailRep.data.order.products_type.equals("1")) {
                                mSuggest.setVisibility(View.VISIBLE);
                                if (inquiryOrderDetailRep.data.order.is_review.equals("2")) {
                                    mCheckReview.setVisibility(View.VISIBLE);
                                    mReview.setVisibility(View.GONE);
                                } else {
                                    mCheckReview.setVisibility(View.GONE);
                                    mReview.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mSuggest.setVisibility(View.GONE);
                                if (inquiryOrderDetailRep.data.order.is_review.equals("2")) {
                                    mCheckReview.setVisibility(View.VISIBLE);
                                    mReview.setVisibility(View.GONE);
                                } else {
                                    mCheckReview.setVisibility(View.GONE);
                                    mReview.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (inquiryOrderDetailRep.data.order.status.equals("4")) {
                            ((TextView)findViewById(R.id.status)).setText("已取消");
                            mGoPay.setVisibility(View.GONE);
                            mSuggest.setVisibility(View.GONE);
                            mCancel.setVisibility(View.GONE);
                            mReview.setVisibility(View.GONE);
                            mCheckReview.setVisibility(View.GONE);
                            mIntoInquiry.setVisibility(View.GONE);
                        } else if (inquiryOrderDetailRep.data.order.status.equals("9")) {
                            ((TextView)findViewById(R.id.status)).setText("已关闭");
                            mGoPay.setVisibility(View.GONE);
                            mSuggest.setVisibility(View.GONE);
                            mCancel.setVisibility(View.GONE);
                            mReview.setVisibility(View.GONE);
                            mCheckReview.setVisibility(View.GONE);
                            mIntoInquiry.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Called with mOrderId even though the parameter is named orderNum. A failed request shows a
     * fixed toast, and a non-"0" errCode shows the server's message.
     */
    private void reservationOrderCancel(String orderNum) {
        ApiManager.getApiService().v2_reservationOrderCancel(UserManager.getHeadAccessToken(), orderNum)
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
                        // Reloads the order so the status text, amounts and buttons reflect the
                        // cancellation.
                        getInquiryOrderDetail();
                    }
                });
    }

    /**
     * The transition is applied after super.finish() so the closing screen slides out to the
     * right, matching the in_right entry used when screens are opened.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }
}
