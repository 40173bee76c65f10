/*
 * Shows one paged list of the user's reservation orders for a single type and status filter, and
 * turns each row's buttons into order actions. After inflation, onFinishInflate wires a
 * pull-to-refresh container and a RecyclerView whose adapter reads mReservationOrderRep, the
 * shared state that getReservationOrderList replaces on page 1 and appends to on later pages.
 * Pull-down resets mPageNum to 1 before fetching, while load-more fetches with the current
 * mPageNum. setTypeStatus must run before the first fetch, because the request and several row
 * bindings read mType. A successful cancel reloads page 1, and entering a video inquiry fetches
 * room data before opening the call screen.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.DiseaseConsultActivity;
import com.android.sensu.medical.activity.DoctorSuggestActivity;
import com.android.sensu.medical.activity.EvaluationActivity;
import com.android.sensu.medical.activity.InquiryOrderDetailActivity;
import com.android.sensu.medical.activity.OrderPayActivity;
import com.android.sensu.medical.agora.openvcall.ui.BaseActivity;
import com.android.sensu.medical.agora.openvcall.ui.ChatActivity;
import com.android.sensu.medical.headerfooter.CustomFooterView;
import com.android.sensu.medical.headerfooter.CustomHeader;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.ReservationOrderRep;
import com.android.sensu.medical.response.ReservationVideoRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.andview.refreshview.XRefreshView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InquiryOrderLayout extends LinearLayout {
    private XRefreshView mXRefreshView;
    private InquiryOrderAdapter mInquiryOrderAdapter;
    /**
     * Next page to request, counted from 1. It goes up by one only after a successful response,
     * and it is reset to 1 by pull-down refresh or a successful cancel.
     */
    private int mPageNum = 1;
    /**
     * Accumulated list data shown by the adapter. It stays null until the first successful page 1
     * response, so getItemCount reports 0 until then.
     */
    private ReservationOrderRep mReservationOrderRep;
    /**
     * Order type sent with every request and read while binding rows: "1" adds the suggestion
     * button on finished rows and makes the enter button start a video call, and "2" makes it open
     * a group chat.
     */
    private String mType;
    /**
     * Status filter sent with every request. Only setTypeStatus assigns it.
     */
    private String mStatus;

    public InquiryOrderLayout(Context context) {
        super(context);
    }

    public InquiryOrderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InquiryOrderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mXRefreshView = findViewById(R.id.refresh_view);
        initRefreshView();
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mInquiryOrderAdapter = new InquiryOrderAdapter();
        recyclerView.setAdapter(mInquiryOrderAdapter);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Starting over at page 1 makes onNext replace the stored list instead of
                // appending to it.
                mPageNum = 1;
                getReservationOrderList();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // mPageNum is not changed here, because it already points one past the last page
                // that loaded successfully.
                getReservationOrderList();
            }
        });
    }

    /**
     * Enables pull-down refresh and pull-up load-more, with automatic load-more turned off so the
     * user must pull and release the footer. It also installs the app's own header and footer
     * views.
     */
    private void initRefreshView() {
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(false);
        mXRefreshView.setCustomHeaderView(new CustomHeader(getContext(), 1000));
        mXRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mXRefreshView.enableReleaseToLoadMore(true);
        mXRefreshView.enableRecyclerViewPullUp(true);
        mXRefreshView.enablePullUpWhenLoadCompleted(true);
    }

    /**
     * Only stores the filters and does not fetch. A caller must trigger getReservationOrderList
     * afterwards.
     */
    public void setTypeStatus(String type, String status) {
        mType = type;
        mStatus = status;
    }

    /**
     * Requests 10 orders for page mPageNum using the current type and status filters. The call
     * runs on an IO thread and results arrive on the main thread, so the callbacks can touch views
     * directly.
     */
    public void getReservationOrderList() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", mType);
        map.put("count", "10");
        map.put("page", mPageNum);
        map.put("status", mStatus);
        ApiManager.getApiService()
                .v2_reservationOrderList(UserManager.getHeadAccessToken(), map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReservationOrderRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both indicators are stopped so that neither the header nor the footer
                        // stays in its loading state. The stored list and mPageNum are left
                        // unchanged, so the same page can be requested again.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                    }

                    @Override
                    public void onNext(ReservationOrderRep reservationOrderRep) {
                        // The indicators are stopped before the errCode check, so they end whether
                        // the server accepts or rejects the request.
                        mXRefreshView.stopLoadMore();
                        mXRefreshView.stopRefresh();
                        // Only errCode "0" counts as success. Any other code shows the server's
                        // errMsg and keeps mPageNum, so the next pull asks for the same page
                        // again.
                        if (reservationOrderRep.errCode.equals("0")) {
                            // Page 1 replaces the whole response object. Later pages append their
                            // items to the list stored from an earlier page 1 response.
                            if (mPageNum == 1) {
                                mReservationOrderRep = reservationOrderRep;
                            } else {
                                mReservationOrderRep.data.items.addAll(reservationOrderRep.data.items);
                            }
                            mInquiryOrderAdapter.notifyDataSetChanged();
                            // Example: a refresh loads page 1 and leaves mPageNum at 2. A
                            // load-more then requests page 2, appends its items and leaves 3.
                            mPageNum++;
                        } else {
                            PromptUtils.showToast(reservationOrderRep.errMsg);
                        }
                    }
                });
    }

    /**
     * Cancels one order by id. On success it reloads from page 1 so the row shows its new status;
     * a server error shows errMsg, and a request failure shows a fixed toast.
     */
    private void reservationOrderCancel(String order_id) {
        ApiManager.getApiService()
                .v2_reservationOrderCancel(UserManager.getHeadAccessToken(), order_id)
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
                        if (baseRep.errCode.equals("0")) {
                            mPageNum = 1;
                            getReservationOrderList();
                        } else {
                            PromptUtils.showToast(baseRep.errMsg);
                        }
                    }
                });
    }

    /**
     * Fetches the video room data for an order and opens ChatActivity. The extras are the returned
     * number, an empty string, and the first entry of the encryption_mode_values resource array.
     */
    private void getReservationVideo(String order_id) {
        ApiManager.getApiService().reservationVideo(UserManager.getHeadAccessToken(), order_id)
                .compose(new RxTransformer<ReservationVideoRep>())
                .subscribe(new ApiSubscriber<ReservationVideoRep>() {
                    @Override
                    public void onSuccess(ReservationVideoRep reservationVideoRep) {
                        Intent intent = new Intent(getContext(), ChatActivity.class);
                        intent.putExtra("ecHANEL", reservationVideoRep.data.number);
                        intent.putExtra("xdL_encr_key_", "");
                        intent.putExtra("tOK_edsx_Mode", getResources().getStringArray(R.array.encryption_mode_values)[0]);
                        getContext().startActivity(intent);
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    /*订单列表*/
    class InquiryOrderAdapter extends RecyclerView.Adapter {
        /**
         * The row is inflated with a null parent, so the root layout parameters in the row XML are
         * not resolved against the RecyclerView.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.image_inquiry_item, null));
        }

        /**
         * Binds one order row in three steps: the common text fields, then a status branch that
         * picks the visible buttons and the amount shown, then click listeners for every button,
         * each capturing this row's item.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Rebinding replaces every listener below, so a recycled holder always acts on the
            // order it currently shows.
            final ReservationOrderRep.ReservationOrderItem reservationOrderItem = mReservationOrderRep.data.items.get(position);
            ImageUtils.loadImageView(getContext(), reservationOrderItem.rel_doctor_avator, childViewHolder.mDoctorHead, R.drawable.resouce_doctor_head);
            childViewHolder.mDoctorName.setText(reservationOrderItem.rel_doctor_name);
            childViewHolder.mType.setText(reservationOrderItem.rel_products_title);
            childViewHolder.mOrderNum.setText(reservationOrderItem.order_number);
            childViewHolder.mAppointTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", reservationOrderItem.start_time));
            // is_review "1" gives the review button one label and any other value gives it the
            // other. Whether it is visible at all is decided in the status branches below.
            childViewHolder.mReview.setText(reservationOrderItem.is_review.equals("1") ? "评价" : "查看评价");
            // Each branch sets the visibility of every button it handles, because a recycled
            // holder keeps its previous order's state. The amount shown is amount for statuses 1,
            // 3 and 4 and amount_rel for statuses 2 and 9.
            if (reservationOrderItem.status.equals("1")) {
                /*状态：待付款*/
                childViewHolder.mStatus.setText("待付款");
                childViewHolder.mGoPay.setVisibility(VISIBLE);
                childViewHolder.mSuggest.setVisibility(GONE);
                childViewHolder.mCancel.setVisibility(VISIBLE);
                childViewHolder.mReview.setVisibility(GONE);
                childViewHolder.mCheckReview.setVisibility(GONE);
                childViewHolder.mIntoInquiry.setVisibility(GONE);
                childViewHolder.money_desc.setText("需付款");
                childViewHolder.mAmountRel.setText("¥" + reservationOrderItem.amount);
            } else if (reservationOrderItem.status.equals("2")) {
                /*状态：已付款*/
                childViewHolder.mStatus.setText("已付款");
                childViewHolder.mGoPay.setVisibility(GONE);
                childViewHolder.mSuggest.setVisibility(GONE);
                childViewHolder.mCancel.setVisibility(GONE);
                childViewHolder.mReview.setVisibility(GONE);
                childViewHolder.mCheckReview.setVisibility(GONE);
                childViewHolder.mIntoInquiry.setVisibility(VISIBLE);
                childViewHolder.money_desc.setText("实付款");
                childViewHolder.mAmountRel.setText("¥" + reservationOrderItem.amount_rel);
            } else if (reservationOrderItem.status.equals("3")) {
                /*状态：已完成*/
                childViewHolder.mStatus.setText("已完成");
                childViewHolder.mGoPay.setVisibility(GONE);
                childViewHolder.mIntoInquiry.setVisibility(GONE);
                childViewHolder.mCancel.setVisibility(GONE);
                childViewHolder.money_desc.setText("实付款");
                childViewHolder.mAmountRel.setText("¥" + reservationOrderItem.amount);
                // Only type 1 shows the suggestion button on finished orders. For both types,
                // is_review "2" shows the view-review button in place of the review button.
                if (mType.equals("1")) {//视频问诊
                    childViewHolder.mSuggest.setVisibility(VISIBLE);
                    if (reservationOrderItem.is_review.equals("2")) {
                        childViewHolder.mCheckReview.setVisibility(VISIBLE);
                        childViewHolder.mReview.setVisibility(GONE);
                    } else {
                        childViewHolder.mCheckReview.setVisibility(GONE);
                        childViewHolder.mReview.setVisibility(VISIBLE);
                    }
                } else {
                    childViewHolder.mSuggest.setVisibility(GONE);
                    if (reservationOrderItem.is_review.equals("2")) {
                        childViewHolder.mCheckReview.setVisibility(VISIBLE);
                        childViewHolder.mReview.setVisibility(GONE);
                    } else {
                        childViewHolder.mCheckReview.setVisibility(GONE);
                        childViewHolder.mReview.setVisibility(VISIBLE);
                    }
                }
            } else if (reservationOrderItem.status.equals("4")) {
                /*状态：已取消*/
                childViewHolder.mStatus.setText("已取消");
                childViewHolder.mGoPay.setVisibility(GONE);
                childViewHolder.mSuggest.setVisibility(GONE);
                childViewHolder.mCancel.setVisibility(GONE);
                childViewHolder.mReview.setVisibility(GONE);
                childViewHolder.mCheckReview.setVisibility(GONE);
                childViewHolder.mIntoInquiry.setVisibility(GONE);
                childViewHolder.money_desc.setText("应付款");
                childViewHolder.mAmountRel.setText("¥" + reservationOrderItem.amount);
            } else if (reservationOrderItem.status.equals("9")) {
                /*状态：已关闭*/
                childViewHolder.mStatus.setText("已关闭");
                childViewHolder.mGoPay.setVisibility(GONE);
                childViewHolder.mSuggest.setVisibility(GONE);
                childViewHolder.mCancel.setVisibility(GONE);
                childViewHolder.mReview.setVisibility(GONE);
                childViewHolder.mCheckReview.setVisibility(GONE);
                childViewHolder.mIntoInquiry.setVisibility(GONE);
                childViewHolder.money_desc.setText("实付款");
                childViewHolder.mAmountRel.setText("¥" + reservationOrderItem.amount_rel);
            }
            // The review and view-review buttons start EvaluationActivity with identical extras
            // from this order, with type fixed at "3". Casting the context to Activity for the
            // slide-in transition requires this layout to live in an Activity.
            childViewHolder.mReview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), EvaluationActivity.class)
                            .putExtra("id", reservationOrderItem.id)//订单id
                            .putExtra("type", "3")
                            .putExtra("is_review", reservationOrderItem.is_review));//（2=已评价 1=去评价）
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
            childViewHolder.mCheckReview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), EvaluationActivity.class)
                            .putExtra("id", reservationOrderItem.id)//订单id
                            .putExtra("type", "3")
                            .putExtra("is_review", reservationOrderItem.is_review));//（2=已评价 1=去评价）
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
            childViewHolder.mIntoInquiry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The RongIM connection is made with the stored token on every tap. A token or
                    // connect error shows a toast.
                    if (mType.equals("2")) {
                        /*跳转到群聊界面*/
                        RongIM.connect(UserManager.getRongToken(), new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                PromptUtils.showToast("聊天连接失败，请重试");
                            }

                            @Override
                            public void onSuccess(String userId) {
                                // The user id from the connect callback is combined with the
                                // stored nickname and avatar, and that identity is attached to
                                // outgoing messages. Only after this does the order's group chat
                                // open, titled with the doctor's name.
                                RongIM.getInstance()
                                        .setCurrentUserInfo(new UserInfo(userId, UserManager.getNickName(), Uri.parse(UserManager.getAvatar())));
                                RongIM.getInstance().setMessageAttachedUserInfo(true);
                                RongIM.getInstance().startGroupChat(getContext(), reservationOrderItem.rongcloud_group_id, reservationOrderItem.rel_doctor_name);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                PromptUtils.showToast("聊天连接失败，请重试");
                            }
                        });
                    } else if (mType.equals("1")) {
                        /*视频问诊*/
                        long left = Long.parseLong(reservationOrderItem.start_time) - System.currentTimeMillis() / 1000;
                        // left is the number of seconds until start_time, which is read as a Unix
                        // time in seconds against the current millis divided by 1000. Example: a
                        // start 400 s away gives 400 > 300, so a toast is shown; a start 200 s
                        // away, or one already past, continues.
                        if (left > 5 * 60) {//预约时间5分钟内才能进入聊天
                            PromptUtils.showToast("预约时间尚未开始");
                            return;
                        }
                        // Continues only when the host BaseActivity reports that permissions are
                        // granted. This also requires the context to be a BaseActivity.
                        if (((BaseActivity) getContext()).checkSelfPermissions()) {
                            getReservationVideo(reservationOrderItem.id);
                        }
                    }
                }
            });
            childViewHolder.mGoPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Statuses 1 and 4 send the amount field. Any other status sends amount_rel
                    // under the same extra key.
                    if (reservationOrderItem.status.equals("1") || reservationOrderItem.status.equals("4")) {
                        getContext().startActivity(new Intent(getContext(), OrderPayActivity.class)
                                .putExtra("order_id", reservationOrderItem.id)//订单id
                                .putExtra("order_type", "2")
                                .putExtra("order_num", reservationOrderItem.order_number)
                                .putExtra("amount_rel", reservationOrderItem.amount));
                    } else {
                        getContext().startActivity(new Intent(getContext(), OrderPayActivity.class)
                                .putExtra("order_id", reservationOrderItem.id)//订单id
                                .putExtra("order_type", "2")
                                .putExtra("order_num", reservationOrderItem.order_number)
                                .putExtra("amount_rel", reservationOrderItem.amount_rel));
                    }

                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
            // Opens the doctor's suggestion screen for this order. The button is visible only on
            // finished type 1 rows.
            childViewHolder.mSuggest.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), DoctorSuggestActivity.class)
                            .putExtra("order_id", reservationOrderItem.id));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
            // Binding never changes the visibility of mHistory, so this listener is set on every
            // row. It opens the consult screen in its history mode.
            childViewHolder.mHistory.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), DiseaseConsultActivity.class)
                            .putExtra("doctor_name", reservationOrderItem.rel_doctor_name)
                            .putExtra("order_id", reservationOrderItem.id)
                            .putExtra("type", "history"));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
            // Goes through reservationOrderCancel, which reloads from page 1 when the cancel
            // succeeds.
            childViewHolder.mCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reservationOrderCancel(reservationOrderItem.id);
                }
            });
            // Tapping anywhere on the row outside the buttons opens the order detail screen.
            childViewHolder.mItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), InquiryOrderDetailActivity.class).putExtra("order_id", reservationOrderItem.id));
                    ((Activity) getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
        }

        /**
         * Reports 0 until a successful page 1 response has set mReservationOrderRep.
         */
        @Override
        public int getItemCount() {
            return mReservationOrderRep == null ? 0 : mReservationOrderRep.data.items.size();
        }
    }

    /**
     * Finds every row view once for each holder, so that binding does not search the view tree
     * again.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        ImageView mDoctorHead;
        TextView mDoctorName, mType, mStatus, mOrderNum, mAppointTime, mAmountRel;
        LinearLayout mAppointTimeLayout;
        TextView mGoPay, mCancel, mReview, mCheckReview, mHistory, mSuggest, mIntoInquiry, money_desc;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item);
            mDoctorHead = itemView.findViewById(R.id.doctor_head);
            mDoctorName = itemView.findViewById(R.id.doctor_name);
            mType = itemView.findViewById(R.id.type);
            mStatus = itemView.findViewById(R.id.status);
            mOrderNum = itemView.findViewById(R.id.order_num);
            mAppointTime = itemView.findViewById(R.id.appoint_time);
            mAmountRel = itemView.findViewById(R.id.amount_rel);
            mAppointTimeLayout = itemView.findViewById(R.id.appoint_time_layout);
            mGoPay = itemView.findViewById(R.id.go_pay);
            mCancel = itemView.findViewById(R.id.cancel_order);
            mReview = itemView.findViewById(R.id.review);
            mCheckReview = itemView.findViewById(R.id.check_review);
            mHistory = itemView.findViewById(R.id.history);
            mSuggest = itemView.findViewById(R.id.suggest);
            mIntoInquiry = itemView.findViewById(R.id.into_inquiry);
            money_desc = itemView.findViewById(R.id.money_desc);
        }
    }
}
