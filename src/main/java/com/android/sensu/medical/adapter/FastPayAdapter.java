/*
 * Shows orders as a single-choice list and remembers the last one tapped, which the screen reads
 * back through getSelectOrderItem. Each OrderItem carries its own is_select flag. A tap clears
 * every flag with reset, sets the tapped item's flag, redraws all rows and stores that item. Pages
 * are merged here as well: the first setOrderRep adopts the response and later ones append to its
 * items.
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
import com.android.sensu.medical.response.OrderRep;
import com.android.sensu.medical.utils.DateFormatUtils;

public class FastPayAdapter extends RecyclerView.Adapter {
    public Context mContext;
    private OrderRep mOrderRep;
    /**
     * The item chosen by the last tap; it is null until a row is tapped.
     */
    private OrderRep.OrderItem mOrderItem;


    public FastPayAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends once a response is held, so two pages of 5 orders give 10 rows; the incoming
     * data.items must be non-null.
     */
    public void setOrderRep(OrderRep orderRep) {
        if (mOrderRep == null) {
            mOrderRep = orderRep;
        } else {
            mOrderRep.data.items.addAll(orderRep.data.items);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing has been tapped yet.
     */
    public OrderRep.OrderItem getSelectOrderItem() {
        return mOrderItem;
    }

    /**
     * Keeps mOrderRep, so the following setOrderRep appends into the emptied list and its notify
     * redraws the rows.
     */
    public void clear() {
        if (mOrderRep != null) {
            mOrderRep.data.items.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fast_pay_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        final OrderRep.OrderItem orderItem = mOrderRep.data.items.get(position);
        // Selection is drawn from the item's flag rather than from holder state, so recycled rows
        // show the right choice.
        viewHolder.mSelect.setSelected(orderItem.is_select);
        ImageUtils.loadImageView(mContext, orderItem.goods_photo, viewHolder.mImage, R.drawable.image);
        viewHolder.mName.setText(orderItem.goods_name);
        viewHolder.mAppointTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd", orderItem.reservation_at));
        viewHolder.mNum.setText(orderItem.order_count);
        viewHolder.mAmount.setText(orderItem.order_amount);
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps at most one flag true, e.g. tapping row 2 after row 0
                // leaves only row 2 selected after the full redraw.
                reset();
                orderItem.is_select = true;
                notifyDataSetChanged();
                mOrderItem = orderItem;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mOrderRep == null ? 0 : mOrderRep.data.items.size();
    }

    /**
     * Does nothing before the first response is set.
     */
    private void reset() {
        if (mOrderRep != null) {
            for (OrderRep.OrderItem orderItem : mOrderRep.data.items) {
                orderItem.is_select = false;
            }
        }
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        ImageView mImage;
        TextView mName;
        TextView mAppointTime;
        TextView mNum;
        TextView mAmount;
        ImageView mSelect;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mName = (TextView) itemView.findViewById(R.id.product_name);
            mAppointTime = (TextView) itemView.findViewById(R.id.appoint_time);
            mNum = (TextView) itemView.findViewById(R.id.product_num);
            mAmount = (TextView) itemView.findViewById(R.id.amount);
            mSelect = (ImageView) itemView.findViewById(R.id.select);
        }
    }
}
