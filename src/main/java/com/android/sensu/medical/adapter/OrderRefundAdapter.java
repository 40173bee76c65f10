/*
 * Lists orders on the refund screen, one row per item in a single accumulated OrderRep. The first
 * response is kept, and later responses append their items into it, so pages pile up in one list.
 * Rows show the image, status, name, reservation date, count and amount, with all the action
 * buttons hidden. orderCancel sends a cancel request after a token check and marks the item
 * cancelled locally on success.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.OrderRep;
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

/**
 * <d>订单退款</d>
 */

public class OrderRefundAdapter extends RecyclerView.Adapter {

    private Context mContext;


    private OrderRep mOrderRep;

    /**
     * The first call keeps the given object. Every later call copies its items into the first
     * object's list. For example, two pages of 10 items leave 20 rows.
     */
    public void setOrderRep(OrderRep orderRep) {
        if (mOrderRep == null) {
            this.mOrderRep = orderRep;
        } else {
            mOrderRep.data.items.addAll(orderRep.data.items);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the items but keeps mOrderRep, so the next setOrderRep appends into the emptied
     * list. It does not notify, so rows redraw only on the next notify.
     */
    public void clear() {
        if (mOrderRep != null) {
            mOrderRep.data.items.clear();
        }
    }

    public OrderRefundAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        OrderRep.OrderItem orderItem = mOrderRep.data.items.get(position);
        // resouce_1 is passed as the fallback image for loadImageView.
        ImageUtils.loadImageView(mContext, orderItem.goods_photo, viewHolder.mImage, R.drawable.resouce_1);
        viewHolder.mStatus.setText(orderItem.order_status_str);
        viewHolder.mName.setText(orderItem.goods_name);
        // The reservation time is formatted by DateFormatUtils with the pattern yyyy-MM-dd.
        viewHolder.mAppointTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd", orderItem.reservation_at));
        // order_count is passed to setText as is.
        viewHolder.mNum.setText(orderItem.order_count);
        viewHolder.mAmount.setText(orderItem.order_amount);

        // All four order actions are hidden on every bind; mEditForm is looked up but not changed
        // here.
        viewHolder.mGoPay.setVisibility(View.GONE);
        viewHolder.mCancelOrder.setVisibility(View.GONE);
        viewHolder.mOrderComment.setVisibility(View.GONE);
        viewHolder.mRefund.setVisibility(View.GONE);


    }

    @Override
    public int getItemCount() {
        return mOrderRep == null ? 0 : mOrderRep.data.items.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        ImageView mImage;
        TextView mOrderComment, mRefund, mEditForm, mGoPay, mCancelOrder, mName, mAppointTime, mNum, mAmount, mStatus;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item);
            mImage = itemView.findViewById(R.id.image);
            mOrderComment = itemView.findViewById(R.id.tv_question);
            mRefund = itemView.findViewById(R.id.refund);
            mEditForm = itemView.findViewById(R.id.tv_report);
            mGoPay = itemView.findViewById(R.id.go_pay);
            mCancelOrder = itemView.findViewById(R.id.cancel_order);
            mName = itemView.findViewById(R.id.product_name);
            mAppointTime = itemView.findViewById(R.id.appoint_time);
            mNum = itemView.findViewById(R.id.product_num);
            mAmount = itemView.findViewById(R.id.amount);
            mStatus = itemView.findViewById(R.id.status);
        }
    }

    /**
     * Sends the item's id as order_id. The request runs only after ParamsManger.checkToken calls
     * back, executes on the io scheduler, and is delivered on the main thread so the adapter can
     * be updated.
     */
    private void orderCancel(final OrderRep.OrderItem orderItem) {
        final Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderItem.id);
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

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(BaseRep baseRep) {
                                // The server message is shown whether the call succeeded or not.
                                PromptUtils.showToast(baseRep.errMsg);
                                // Only errCode "0" changes the item; it is set to status "4" with
                                // the label 已取消 locally, with no reload, and then the rows redraw.
                                if (baseRep.errCode.equals("0")) {
                                    orderItem.order_status = "4";
                                    orderItem.order_status_str = "已取消";
                                    notifyDataSetChanged();
                                }
                            }
                        });
            }
        });
    }

}
