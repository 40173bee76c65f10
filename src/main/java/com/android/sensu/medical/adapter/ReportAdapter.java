/*
 * Lists reports, one row per entry in a ReportRep's data list. Each row shows the order number and
 * goods name. Tapping a row starts OrderDetailActivity with the order id and order type from the
 * entry, plus a fixed come_from value of 4. setReportRep replaces the whole response and redraws.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.OrderDetailActivity;
import com.android.sensu.medical.response.ReportRep;

public class ReportAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * Replaced as a whole by setReportRep, with no merging of pages.
     */
    private ReportRep mReportRep;
    public ReportAdapter(Context context){
        this.mContext = context;
    }
    public void setReportRep(ReportRep reportRep){
        this.mReportRep = reportRep;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.report_item,null);
        ChildViewHolder childViewHolder = new ChildViewHolder(view);
        return childViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder)holder;
        final ReportRep.ReportData reportData = mReportRep.data.get(position);
        childViewHolder.mOrderNum.setText(reportData.order_number);
        childViewHolder.mProductName.setText(reportData.goods_name);
        // The listener captures this row's data and replaces any listener left on a recycled view.
        // come_from is always 4 from this list, and the cast below needs the Context to be an
        // Activity.
        childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //订单详情
                mContext.startActivity(new Intent(mContext,OrderDetailActivity.class)
                        .putExtra("order_id",reportData.id)
                        .putExtra("order_type",reportData.order_type)
                        .putExtra("come_from",4));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }
    @Override
    public int getItemCount() {
        // Zero until a response has been set.
        return mReportRep == null ? 0:mReportRep.data.size();
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{
        LinearLayout mItem;
        TextView mOrderNum;
        TextView mProductName;
        /**
         * Looks up the clickable row container and the two text fields once per holder.
         */
        public ChildViewHolder(View view){
            super(view);
            mItem = view.findViewById(R.id.item);
            mOrderNum = view.findViewById(R.id.order_num);
            mProductName = view.findViewById(R.id.product_name);
        }
    }
}
