/*
 * Shows a fixed set of five inquiry rows with no data bound to them. Each row only opens
 * InquiryOrderDetailActivity, with no extras, sliding in from the right.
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

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.InquiryOrderDetailActivity;

public class ImageInquiryAdapter extends RecyclerView.Adapter {
    private Context mContext;

    public ImageInquiryAdapter(Context context){
        mContext =context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.image_inquiry_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound from a position, so every row looks the same apart from what the layout
        // itself holds.
        ChildViewHolder viewHolder =(ChildViewHolder)holder;

        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast on the next line requires the context passed in to be an Activity.
                mContext.startActivity(new Intent(mContext, InquiryOrderDetailActivity.class));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right,R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is constant, so exactly five rows appear regardless of any data.
        return 5;
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem=itemView.findViewById(R.id.item);
        }
    }
}
