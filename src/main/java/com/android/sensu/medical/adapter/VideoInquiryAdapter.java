/*
 * Shows a fixed set of rows with no data bound to them. Tapping any row opens
 * InquiryOrderDetailActivity with no extras and slides it in with the in_right animation. Nothing
 * depends on position, so every row behaves the same.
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

public class VideoInquiryAdapter extends RecyclerView.Adapter{
    private Context mContext;

    public VideoInquiryAdapter(Context context){
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.video_inquiry_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChildViewHolder childHolder = (ChildViewHolder) holder;
        childHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Activity cast requires the adapter's Context to be an Activity.
                // overridePendingTransition follows startActivity so that it applies to this
                // launch.
                mContext.startActivity(new Intent(mContext, InquiryOrderDetailActivity.class));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        // fixed number of placeholder rows
        return 6;
    }

    class ChildViewHolder extends RecyclerView.ViewHolder{

       LinearLayout mItem;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item);
        }
    }
}
