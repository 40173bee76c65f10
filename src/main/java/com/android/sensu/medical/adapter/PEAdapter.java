/*
 * Shows a paged list of PE products from a PERep in a RecyclerView. setProductRep keeps the first
 * response as the backing object and appends the items of later responses to it, and both
 * getItemCount and onBindViewHolder read that one merged list. Each row shows the name, supplier,
 * hospital, price, address, a hot badge, tags and a rounded cover image. Tapping a row opens
 * PEActivity for that item. The context must be an Activity, because the click handler casts it to
 * apply the slide-in transition.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.PEActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.PERep;
import com.android.sensu.medical.view.ProductMarkersView;

public class PEAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Holds the first response received; later pages are merged into its data.items, so the other
     * fields of later responses are not kept.
     */
    private PERep mProductRep;

    public PEAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Example: a first call with 10 items stores that response, and a second call with 10 items
     * appends them, giving a count of 20.
     */
    public void setProductRep(PERep productRep) {
        if (mProductRep == null){
            mProductRep = productRep;
        }else {
            mProductRep.data.items.addAll(productRep.data.items);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Empties the list but does not notify the RecyclerView, so the screen changes only on the
     * next notify. mProductRep stays non-null, so the next setProductRep appends into the emptied
     * list instead of replacing it.
     */
    public void clear(){
        if (mProductRep != null){
            mProductRep.data.items.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the RecyclerView's layout
        // params to the row without adding the row to the parent twice.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pe_item,parent,false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        // The position indexes the same merged list that getItemCount counts.
        final PERep.ProductItem productItem = mProductRep.data.items.get(position);
        childViewHolder.mName.setText(productItem.name);
        // A null supplier or hospital is shown as empty text, which also overwrites any text left
        // in a recycled holder.
        childViewHolder.mStoreUserName.setText(productItem.supplier == null ? "" : productItem.supplier.name);
        childViewHolder.mHosName.setText(productItem.hospital == null ? "" : productItem.hospital.name);
        childViewHolder.mSalePrice.setText(productItem.sale_price);
        childViewHolder.mHotAddress.setText(productItem.getDisplayAddress());
        // The hot image and hot label follow the same isHot check, so they appear and disappear
        // together; GONE is set explicitly because holders are reused.
        childViewHolder.mImageHot.setVisibility(productItem.isHot() ? View.VISIBLE:View.GONE);
        childViewHolder.mHotText.setVisibility(productItem.isHot() ? View.VISIBLE:View.GONE);
        childViewHolder.mSellPoint.setMarkers(productItem.getTags());
        ImageUtils.loadRoundImageView(mContext,productItem.cover,childViewHolder.mImage);
        // A new listener is set on each bind so that it captures this position's item, replacing
        // the listener from the holder's previous binding.
        childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is converted to a String before being put in the goods_id extra.
                mContext.startActivity(new Intent(mContext, PEActivity.class).putExtra("goods_id",String.valueOf(productItem.id)));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Each level is checked, so the count is 0 before any data arrives or when a response
        // lacks data or items.
        return mProductRep == null || mProductRep.data == null || mProductRep.data.items == null ? 0 : mProductRep.data.items.size();
    }

    /**
     * Looks up the row's views once per inflated row so that binding only sets values.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder{

        ImageView mImage;
        ConstraintLayout mItem;
        TextView mName;
        ProductMarkersView mSellPoint;
        TextView mSalePrice;
        TextView mStoreUserName;
        ImageView mImageHot;
        TextView mHotAddress;
        TextView mHotText;
        TextView mHosName;

        public ChildViewHolder(View itemView) {
            super(itemView);

            mItem = itemView.findViewById(R.id.item);
            mImage = itemView.findViewById(R.id.image);
            mImageHot = itemView.findViewById(R.id.image_hot);
            mName = itemView.findViewById(R.id.name);
            mHotText = itemView.findViewById(R.id.textView);
            mHotAddress = itemView.findViewById(R.id.address);
            mSalePrice = itemView.findViewById(R.id.sale_price);
            mSellPoint = itemView.findViewById(R.id.product_marker_view);
            mStoreUserName = itemView.findViewById(R.id.store_user_name);
            mHosName = itemView.findViewById(R.id.hospital);
        }
    }
}
