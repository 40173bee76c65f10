/*
 * Lists coupons that can be applied, all in the unused-coupon row layout, and hands the tapped
 * coupon back to the calling screen. setCouponRep replaces the whole data set rather than
 * appending to it. Tapping a row packs that coupon into a result Intent under the key "coupon",
 * reports RESULT_OK and finishes the host, so the adapter must be built with an Activity context.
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
import com.android.sensu.medical.response.CouponProductRep;

public class CouponProductAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private CouponProductRep mCouponProductRep;

    public CouponProductAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Replaces any earlier response. Passing null empties the list, because getItemCount then
     * returns 0.
     */
    public void setCouponRep(CouponProductRep rep) {
        mCouponProductRep = rep;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnusedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.coupon_unused_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's coupon. It must be
        // Serializable or Parcelable for putExtra to accept it.
        final CouponProductRep.CouponProductData couponProductData = mCouponProductRep.data.get(position);
        ((UnusedViewHolder) holder).mTitle.setText(couponProductData.title);
        ((UnusedViewHolder) holder).mEndTime.setText(couponProductData.end_use_date);
        ((UnusedViewHolder) holder).mDiscountFee.setText(couponProductData.discount_fee);
        ((UnusedViewHolder) holder).mMinAmount.setText("满" + couponProductData.minimum_amount + "可用");
        ((UnusedViewHolder) holder).mUseConfine.setText(couponProductData.use_confine_title);
        ((UnusedViewHolder) holder).mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both casts of mContext to Activity throw ClassCastException if the adapter was
                // created with a non-Activity context.
                Intent intent = new Intent();
                intent.putExtra("coupon", couponProductData);
                ((Activity)mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity)mContext).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCouponProductRep == null ? 0 : mCouponProductRep.data.size();
    }

    class UnusedViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mEndTime;
        TextView mDiscountFee;
        TextView mMinAmount;
        TextView mUseConfine;
        LinearLayout mItem;
        public UnusedViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mEndTime = (TextView) itemView.findViewById(R.id.end_time);
            mDiscountFee = (TextView) itemView.findViewById(R.id.discount_fee);
            mMinAmount = (TextView) itemView.findViewById(R.id.min_amount);
            // The click listener goes on the row container R.id.item, not on the whole itemView.
            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mUseConfine = (TextView) itemView.findViewById(R.id.use_confine);
        }
    }

}
