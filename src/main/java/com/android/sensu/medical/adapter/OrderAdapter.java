/*
 * Shows a paged list of physical-exam orders from PeOrderRep, and each order's status decides
 * which action buttons its row shows. setOrderRep keeps the first response and appends the items
 * of later ones, so getItemCount, onBindViewHolder and getOrderRep all see one growing list. Row
 * buttons start other screens with the order's id, number and goods id as extras, cancel the order
 * through the V3 API, or pass the order to the OnContactClick listener supplied with the data. A
 * successful cancel edits the bound item in place and rebinds, so the row redraws with the
 * cancelled-state buttons.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.OrderDetailActivity;
import com.android.sensu.medical.activity.OrderPayActivity;
import com.android.sensu.medical.activity.contract.PENoticeActivity;
import com.android.sensu.medical.activity.contract.PEPatientActivity;
import com.android.sensu.medical.activity.contract.ReportActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.PeOrderRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.zyp.cardview.YcCardView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Holds the first response received, and later pages are merged into its data.items.
     */
    private PeOrderRep mOrderRep;
    /**
     * Replaced on every setOrderRep call. When it is null, contact taps do nothing.
     */
    private OnContactClick mContactClickListener;

    public OrderAdapter(Context context) {
        mContext = context;
    }

    /**
     * Example: a first page with 10 items is stored as is, and a second page with 10 items is
     * added to the same list, so getItemCount goes from 10 to 20. The listener argument replaces
     * any earlier one on every call.
     */
    public void setOrderRep(PeOrderRep orderRep, OnContactClick contactClick) {
        mContactClickListener = contactClick;
        if (mOrderRep == null) {
            mOrderRep = orderRep;
        } else {
            mOrderRep.data.items.addAll(orderRep.data.items);
        }
        notifyDataSetChanged();
    }

    public PeOrderRep getOrderRep() {
        return mOrderRep;
    }

    /**
     * Empties the item list but keeps mOrderRep, so the next setOrderRep appends into it rather
     * than replacing it. No refresh is requested here.
     */
    public void clear() {
        if (mOrderRep != null)
            mOrderRep.data.items.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        // Views are recycled, so the visibilities and listeners below are set again on every bind.
        final PeOrderRep.PEOrderItem orderItem = mOrderRep.data.items.get(position);

        ImageUtils.loadRoundImageView(mContext, orderItem.getGoods_cover(), viewHolder.mImage);
        viewHolder.mName.setText(orderItem.getGoods_name());
        // The reservation date goes through String.valueOf before it is formatted as yyyy-MM-dd.
        viewHolder.mAppointTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd",
                String.valueOf(orderItem.getReservation_date())));
        viewHolder.mAmount.setText(orderItem.getSale_price());
        viewHolder.mPayFirst.setText(orderItem.getMoney_pay());

        // Hidden before the status checks, so it stays hidden for any status that none of the
        // branches below matches.
        viewHolder.tvReport.setVisibility(View.GONE);

        viewHolder.mStatus.setText(orderItem.getStatus_text());
        // Status 1 offers paying or cancelling, and every other action button is hidden.
        if (orderItem.getStatus() == 1) {
            viewHolder.mStatus.setTextColor(Color.parseColor("#D73D3D"));
            viewHolder.mGoPay.setVisibility(View.VISIBLE);
            viewHolder.mCancelOrder.setVisibility(View.VISIBLE);
            viewHolder.mRefund.setVisibility(View.GONE);
            viewHolder.tvNotice.setVisibility(View.GONE);
            viewHolder.tvInput.setVisibility(View.GONE);
            viewHolder.tvReport.setVisibility(View.GONE);
        } else if (orderItem.getStatus() == 2) {
            viewHolder.mStatus.setTextColor(Color.parseColor("#D73D3D"));
            viewHolder.mGoPay.setVisibility(View.GONE);
            viewHolder.mCancelOrder.setVisibility(View.GONE);
            viewHolder.mRefund.setVisibility(View.GONE);
            viewHolder.tvReport.setVisibility(View.GONE);

            viewHolder.tvNotice.setVisibility(View.VISIBLE);
            if (orderItem.getPerson() == null)
                viewHolder.tvInput.setVisibility(View.VISIBLE);
            else
                viewHolder.tvInput.setVisibility(View.GONE);
        } else if (orderItem.getStatus() == 3) {
            viewHolder.mStatus.setTextColor(Color.parseColor("#3D68D7"));
            viewHolder.mGoPay.setVisibility(View.GONE);
            viewHolder.mCancelOrder.setVisibility(View.GONE);
            viewHolder.mRefund.setVisibility(View.GONE);
            viewHolder.tvReport.setVisibility(View.VISIBLE);

            viewHolder.tvNotice.setVisibility(View.GONE);
            viewHolder.tvInput.setVisibility(View.GONE);
        } else if (orderItem.getStatus() == 4) {
            viewHolder.mStatus.setTextColor(mContext.getResources().getColor(R.color.black_999999));
            viewHolder.mGoPay.setVisibility(View.GONE);
            viewHolder.mCancelOrder.setVisibility(View.GONE);
            viewHolder.mRefund.setVisibility(View.GONE);
            viewHolder.tvReport.setVisibility(View.GONE);
            viewHolder.tvNotice.setVisibility(View.GONE);
            viewHolder.tvInput.setVisibility(View.GONE);
        } else if (orderItem.getStatus() == 5) {
            viewHolder.mStatus.setTextColor(mContext.getResources().getColor(R.color.black_999999));
            viewHolder.mGoPay.setVisibility(View.GONE);
            viewHolder.mCancelOrder.setVisibility(View.GONE);
            viewHolder.mRefund.setVisibility(View.VISIBLE);
            viewHolder.tvReport.setVisibility(View.GONE);
            viewHolder.tvNotice.setVisibility(View.GONE);
            viewHolder.tvInput.setVisibility(View.GONE);

            if (orderItem.getRefund() != null) {
                viewHolder.mRefund.setText(orderItem.getRefund().getStatus_text());
            }
        }

        // Most launches pass order_id as a String. PEPatientActivity gets getOrder_id()
        // unconverted, and ReportActivity gets it as an Integer under ORDER_ID. Each launching
        // listener casts mContext to Activity for the transition, so the adapter needs an Activity
        // context.
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, OrderDetailActivity.class)
                        .putExtra("order_id", String.valueOf(orderItem.getOrder_id()))
                        .putExtra("order_num", orderItem.getOrder_number())
                        .putExtra("order_type", "3"));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });

        viewHolder.mCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderCancel(orderItem);
            }
        });

        // The payment screen gets the amount to pay from getMoney_pay, the same value shown in
        // mPayFirst.
        viewHolder.mGoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, OrderPayActivity.class)
                        .putExtra("order_id", String.valueOf(orderItem.getOrder_id()))
                        .putExtra("order_num", orderItem.getOrder_number())
                        .putExtra("order_type", "3")
                        .putExtra("order_pe", String.valueOf(orderItem.getGoods_id()))
                        .putExtra("amount_rel", orderItem.getMoney_pay()));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });

        viewHolder.tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.valueOf parses the order id when the button is tapped, so a non-numeric
                // id throws at that point.
                mContext.startActivity(new Intent(mContext, ReportActivity.class)
                        .putExtra("ORDER_ID", Integer.valueOf(orderItem.getOrder_id())));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });

        viewHolder.tvInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, PEPatientActivity.class)
                        .putExtra("order_id", orderItem.getOrder_id())
                        .putExtra("order_pe", orderItem.getGoods_id())
                        .putExtra("order_num", orderItem.getOrder_number()));
            }
        });

        viewHolder.tvNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true together with the order id and goods id as strings. The meaning of
                // the flag is set by PENoticeActivity.show.
                PENoticeActivity.show((Activity) mContext, true,
                        String.valueOf(orderItem.getOrder_id()),
                        String.valueOf(orderItem.getGoods_id()));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });

        //contact
        if (orderItem.getAgent() == null)
            viewHolder.mContact.setVisibility(View.GONE);
        else
            viewHolder.mContact.setVisibility(View.VISIBLE);

        // The item is stored on the view and read back in onClick, so a tap reports the order this
        // view was last bound to.
        viewHolder.mContact.setTag(orderItem);
        viewHolder.mContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener passed to setOrderRep makes this tap do nothing.
                if (mContactClickListener != null)
                    mContactClickListener.talkTo((PeOrderRep.PEOrderItem) v.getTag());
            }
        });
    }


    @Override
    public int getItemCount() {
        return mOrderRep == null ? 0 : mOrderRep.data.items.size();
    }


    /**
     * Sends the cancel request with the header access token and the order id parsed to int. A
     * non-numeric id throws NumberFormatException before any request is made. The request runs on
     * the io scheduler, and the result comes back on the main thread, where the adapter can touch
     * views.
     */
    private void orderCancel(final PeOrderRep.PEOrderItem orderItem) {
        ApiManager.create(ApiServiceV3.class)
                .orderCancel(UserManager.getHeadAccessToken(),
                        Integer.parseInt(orderItem.getOrder_id()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep rep) {
                        // On a failed response, only the server's errMsg is shown as a toast, and
                        // the item is left unchanged.
                        if (!rep.isSuccess()) {
                            PromptUtils.showToast(rep.errMsg);
                        } else {
                            // Updates the local item instead of reloading, so notifyDataSetChanged
                            // redraws this row through the status 4 branch.
                            orderItem.setStatus(4);
                            orderItem.setStatus_text("订单取消");
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Called with the tapped order when its contact view is visible and clicked.
     */
    public interface OnContactClick {
        void talkTo(PeOrderRep.PEOrderItem orderItem);
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        YcCardView mItem;
        ImageView mImage;
        TextView mName;
        TextView mAppointTime;
        TextView mAmount;
        TextView mStatus;
        TextView mCancelOrder;
        TextView mGoPay;
        TextView mPayFirst;
        TextView mRefund;
        /**
         * Visible only when the order has an agent.
         */
        TextView mContact;
        TextView tvReport;
        TextView tvNotice;
        TextView tvInput;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = (YcCardView) itemView.findViewById(R.id.card_item);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mContact = (TextView) itemView.findViewById(R.id.order_contact);
            mRefund = (TextView) itemView.findViewById(R.id.refund);
            tvReport = (TextView) itemView.findViewById(R.id.tv_report);
            mGoPay = (TextView) itemView.findViewById(R.id.go_pay);
            mCancelOrder = (TextView) itemView.findViewById(R.id.cancel_order);
            mName = (TextView) itemView.findViewById(R.id.product_name);
            mAppointTime = (TextView) itemView.findViewById(R.id.appoint_time);
            mAmount = (TextView) itemView.findViewById(R.id.amount);
            mStatus = (TextView) itemView.findViewById(R.id.status);
            tvNotice = (TextView) itemView.findViewById(R.id.tv_notice);
            tvInput = (TextView) itemView.findViewById(R.id.tv_input_patient);

            mPayFirst = (TextView) itemView.findViewById(R.id.pay_first);
        }
    }
}
