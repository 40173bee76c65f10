/*
 * Renders a trip plan as one row per journey day, showing the day label and title. Each row passes
 * that day's items to an OrderPlanItemView, which lays them out.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.OrderJourneyRep;
import com.android.sensu.medical.view.OrderPlanItemView;

/**
 * <d>订单计划</d>
 */
public class OrderPlanAdapter extends RecyclerView.Adapter {

    private Context mContext;


    /**
     * Replaced wholesale by the setter, which redraws every row; nothing is merged.
     */
    private OrderJourneyRep mOrderJourneyRep;

    public void setOrderJourneyRep(OrderJourneyRep orderJourneyRep) {
        this.mOrderJourneyRep = orderJourneyRep;
        notifyDataSetChanged();
    }

    public OrderPlanAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_plan_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;

        // The position indexes data.journey, the same list whose size getItemCount returns.
        OrderJourneyRep.Journey journey = mOrderJourneyRep.data.journey.get(position);
        viewHolder.mDay.setText(journey.day);
        viewHolder.mDayTitle.setText(journey.title);
        // Runs on every bind, so a recycled holder's item view is refilled with the current day's
        // items.
        viewHolder.mOrderPlanItemView.setData(journey.items);
    }

    @Override
    public int getItemCount() {
        // Zero rows until a response is set; after that, data and journey are assumed non-null.
        return mOrderJourneyRep == null ? 0 : mOrderJourneyRep.data.journey.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView mDay, mDayTitle;
        OrderPlanItemView mOrderPlanItemView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mOrderPlanItemView = itemView.findViewById(R.id.plan_item_layout);
            mDay = itemView.findViewById(R.id.day);
            mDayTitle = itemView.findViewById(R.id.day_title);
        }
    }
}
