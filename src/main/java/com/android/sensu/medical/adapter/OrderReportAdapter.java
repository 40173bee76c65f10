/*
 * Shows order reports as one row per entry in data.data, each with the user's name above a
 * three-column grid of that user's report photos. Each row's inner RecyclerView gets a
 * non-scrolling grid layout and a new HealthReportAdapter on every bind. It also gets a single
 * spacing decoration.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.CustomGridLayoutManager;
import com.android.sensu.medical.response.OrderReportRep;
import com.android.sensu.medical.utils.DisplayUtils;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;

/**
 * <d>订单报告</d>
 */

public class OrderReportAdapter extends RecyclerView.Adapter {


    /**
     * Replaced wholesale by the setter, which redraws all rows.
     */
    private OrderReportRep mOrderReportRep;

    public void setOrderReportRep(OrderReportRep orderReportRep) {
        this.mOrderReportRep = orderReportRep;
        notifyDataSetChanged();
    }

    private Context mContext;

    public OrderReportAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_report_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        OrderReportRep.OrderReportData orderReportData = mOrderReportRep.data.data.get(position);
        viewHolder.mName.setText(orderReportData.username);

        // A new manager and adapter on each bind, so a recycled holder never shows the photos of
        // the row it held before.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(mContext, 3);
        // Scrolling is turned off for the inner grid so it does not scroll on its own inside the
        // outer list.
        gridLayoutManager.setScrollEnabled(false);
        viewHolder.mRecyclerView.setLayoutManager(gridLayoutManager);
        viewHolder.mRecyclerView.setAdapter(new HealthReportAdapter(mContext, orderReportData.photo));
        // 15 dp spacing across 3 spans, matching the grid's span count. Added once per holder.
        if (!viewHolder.mDecorated) {
            viewHolder.mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DisplayUtils.dp2px(15), false));
            viewHolder.mDecorated = true;
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until a response is set; the entries sit in the nested data.data list.
        return mOrderReportRep == null ? 0 : mOrderReportRep.data.data.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        RecyclerView mRecyclerView;
        /**
         * Starts false for each new holder and stays true once the holder has its spacing
         * decoration, because holders are reused across binds.
         */
        boolean mDecorated;


        public ChildViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
            mRecyclerView = itemView.findViewById(R.id.recycler);
        }
    }
}
