/*
 * Lists the user's planned reservations from one MyPlanRep response, one row per entry in its data
 * list. setMyPlanRep replaces the whole response and refreshes the list. getItemCount and
 * onBindViewHolder read that same list by position, and tapping a row opens the order detail
 * screen for that entry.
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
import com.android.sensu.medical.response.MyPlanRep;
import com.android.sensu.medical.utils.DateFormatUtils;

public class MyPlanAdapter extends RecyclerView.Adapter {
    private MyPlanRep mMyPlanRep;
    private Context mContext;

    public MyPlanAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the data rather than appending to it. Passing null empties the list, because
     * getItemCount then reports 0.
     */
    public void setMyPlanRep(MyPlanRep myPlanRep) {
        mMyPlanRep = myPlanRep;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.my_plan_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        final MyPlanRep.MyPlanData myPlanData = mMyPlanRep.data.get(position);
        // reservation_at is passed to DateFormatUtils with the yyyy-MM-dd pattern, so the row
        // shows the date in that form.
        viewHolder.mDate.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd", myPlanData.reservation_at));
        viewHolder.mHospitalName.setText(myPlanData.hospital_name);
        viewHolder.mProject.setText(myPlanData.goods_name);
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an Activity, because the slide-in transition below casts it.
                // come_from is fixed at 3 for rows from this list, and the id and type come from
                // the entry captured at bind time.
                mContext.startActivity(new Intent(mContext, OrderDetailActivity.class)
                        .putExtra("order_id", myPlanData.id)
                        .putExtra("order_type", myPlanData.order_type)
                        .putExtra("come_from", 3));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }


    @Override
    public int getItemCount() {
        // mMyPlanRep stays null until the first setMyPlanRep, so an adapter created before data
        // arrives shows no rows.
        return mMyPlanRep == null ? 0 : mMyPlanRep.data.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        TextView mDate;
        TextView mHospitalName;
        TextView mProject;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mDate = (TextView) itemView.findViewById(R.id.date);
            mHospitalName = (TextView) itemView.findViewById(R.id.hospital_name);
            mProject = (TextView) itemView.findViewById(R.id.project);
        }
    }
}
