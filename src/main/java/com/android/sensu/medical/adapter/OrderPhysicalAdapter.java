/*
 * Shows the photos of an order case as a read-only grid, one cell per entry in OrderCaseRep.data.
 * It reuses the editable photo cell layout with the delete icon hidden. Tapping a photo opens
 * ImageShowActivity, with a shared-element transition on API 21 and above.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.ImageShowActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.OrderCaseRep;

/**
 * <d>订单体检</d>
 */
public class OrderPhysicalAdapter extends RecyclerView.Adapter {


    private OrderCaseRep mOrderCaseRep;
    private Context mContext;

    public void setOrderCaseRep(OrderCaseRep orderCaseRep) {
        this.mOrderCaseRep = orderCaseRep;
        notifyDataSetChanged();
    }

    public OrderPhysicalAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_physical_item, null));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChildViewHolder viewHolder = ((ChildViewHolder) holder);

        // The layout includes a delete icon for editable grids, so it is hidden on every bind
        // here.
        viewHolder.mDelete.setVisibility(View.GONE);
        ImageUtils.loadImageView(mContext, mOrderCaseRep.data.get(position).photo, viewHolder.mPic);
        viewHolder.mPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ImageShowActivity.class);
                // The photo URL is read again when the tap happens, using the bound position, so
                // it reflects whatever mOrderCaseRep holds at that moment.
                intent.putExtra("photo_url", mOrderCaseRep.data.get(position).photo);
                // Scene transitions exist only from API 21, and the cast requires mContext to be
                // an Activity.
                if (Build.VERSION.SDK_INT > 20) {
                    mContext.startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(((Activity) mContext),
                                    viewHolder.mPic, "share").toBundle());
                } else {
                    mContext.startActivity(intent);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until a response is set, then the size of its data list.
        return mOrderCaseRep == null ? 0 : mOrderCaseRep.data.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        ImageView mPic, mDelete;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mPic = itemView.findViewById(R.id.pic);
            mDelete = itemView.findViewById(R.id.delete);
        }
    }

}
