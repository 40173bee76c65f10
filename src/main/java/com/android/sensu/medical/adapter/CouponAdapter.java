/*
 * Shows a coupon list in a RecyclerView. It picks one of three row layouts for each coupon from
 * its status string and fills every row with the same five fields. Pages of items build up through
 * setCouponRep: the first response is kept as the backing object and later responses have their
 * items appended to it, so positions index into one growing list. getItemViewType,
 * onCreateViewHolder and onBindViewHolder agree through the view-type ints 0, 1 and 2, and binding
 * tells the holders apart by their class. Used and past rows differ from unused rows only in
 * layout and label background color.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.CouponRep;

public class CouponAdapter extends RecyclerView.Adapter{
    /**
     * View-type ids. onCreateViewHolder compares against the literal values 0 and 1 rather than
     * these names, so renumbering them means changing it too.
     */
    private static final int unused_coupon_view = 0;
    private static final int used_coupon_view = 1;
    private static final int past_coupon_view = 2;
    private Context mContext;
    private CouponRep mCouponRep;

    public CouponAdapter(Context context){
        this.mContext = context;
    }

    /**
     * The first call stores rep itself, and each later call appends rep's items to the stored
     * list. For example, pages of 10 and then 5 items give 15 rows. In the append branch both rep
     * and rep.data.items must be non-null.
     */
    public void setCouponRep(CouponRep rep) {
        if(mCouponRep == null){
            mCouponRep = rep;
        } else {
            mCouponRep.data.items.addAll(rep.data.items);
        }
        notifyDataSetChanged();
    }

    public CouponRep getCouponRep(){
        return mCouponRep;
    }

    /**
     * Empties the item list in place but keeps mCouponRep. The next setCouponRep therefore takes
     * the append branch, and its items begin at position 0.
     */
    public void clear() {
        if(mCouponRep != null){
            mCouponRep.data.items.clear();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no data getItemCount is 0, so this branch only guards the list lookup below.
        if(mCouponRep == null){
            return unused_coupon_view;
        }
        CouponRep.CouponItem couponItem = mCouponRep.data.items.get(position);
        // Status "1" maps to the unused layout and "2" to the used layout. Any other value, such
        // as "3", falls through to the past layout.
        if(couponItem.status.equals("1")){
            return unused_coupon_view;
        } else if(couponItem.status.equals("2")) {
            return used_coupon_view;
        } else {
            return past_coupon_view;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            return new UnusedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.coupon_unused_item, null));
        } else if(viewType == 1){
            return new UsedViewHolder(LayoutInflater.from(mContext).inflate(R.layout.coupon_used_item, null));
        } else {
            return new PastViewHolder(LayoutInflater.from(mContext).inflate(R.layout.coupon_past_item, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Relies on mCouponRep being set, which holds whenever RecyclerView binds, because
        // getItemCount returns 0 otherwise.
        CouponRep.CouponItem couponItem = mCouponRep.data.items.get(position);
        // Every branch fills the same five fields in the same way. For example, minimum_amount
        // "100" is shown as 满100可用. Only the unused row takes its label color from a color
        // resource; used and past rows share one fixed hex color.
        if(holder instanceof UnusedViewHolder){
            ((UnusedViewHolder) holder).mTitle.setText(couponItem.title);
            ((UnusedViewHolder) holder).mEndTime.setText(couponItem.end_use_date);
            ((UnusedViewHolder) holder).mDiscountFee.setText(couponItem.discount_fee);
            ((UnusedViewHolder) holder).mMinAmount.setText("满" + couponItem.minimum_amount + "可用");
            ((UnusedViewHolder) holder).mUseConfine.setText(couponItem.use_confine_title);
            ((UnusedViewHolder) holder).mUseConfine.setBackgroundColor(mContext.getResources().getColor(R.color.color_1081ce));
        } else if(holder instanceof UsedViewHolder){
            ((UsedViewHolder) holder).mTitle.setText(couponItem.title);
            ((UsedViewHolder) holder).mEndTime.setText(couponItem.end_use_date);
            ((UsedViewHolder) holder).mDiscountFee.setText(couponItem.discount_fee);
            ((UsedViewHolder) holder).mMinAmount.setText("满" + couponItem.minimum_amount + "可用");
            ((UsedViewHolder) holder).mUseConfine.setText(couponItem.use_confine_title);
            ((UsedViewHolder) holder).mUseConfine.setBackgroundColor(Color.parseColor("#c9cacb"));
        } else {
            ((PastViewHolder) holder).mTitle.setText(couponItem.title);
            ((PastViewHolder) holder).mEndTime.setText(couponItem.end_use_date);
            ((PastViewHolder) holder).mDiscountFee.setText(couponItem.discount_fee);
            ((PastViewHolder) holder).mMinAmount.setText("满" + couponItem.minimum_amount + "可用");
            ((PastViewHolder) holder).mUseConfine.setText(couponItem.use_confine_title);
            ((PastViewHolder) holder).mUseConfine.setBackgroundColor(Color.parseColor("#c9cacb"));
        }
    }

    @Override
    public int getItemCount() {
        return mCouponRep == null ? 0 : mCouponRep.data.items.size();
    }

    /**
     * The three holders have identical fields and look up the same ids. They are separate classes
     * so that onBindViewHolder can branch on the holder type.
     */
    class UnusedViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mEndTime;
        TextView mDiscountFee;
        TextView mMinAmount;
        TextView mUseConfine;
        public UnusedViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mEndTime = (TextView) itemView.findViewById(R.id.end_time);
            mDiscountFee = (TextView) itemView.findViewById(R.id.discount_fee);
            mMinAmount = (TextView) itemView.findViewById(R.id.min_amount);
            mUseConfine = (TextView) itemView.findViewById(R.id.use_confine);
        }
    }

    class UsedViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mEndTime;
        TextView mDiscountFee;
        TextView mMinAmount;
        TextView mUseConfine;
        public UsedViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mEndTime = (TextView) itemView.findViewById(R.id.end_time);
            mDiscountFee = (TextView) itemView.findViewById(R.id.discount_fee);
            mMinAmount = (TextView) itemView.findViewById(R.id.min_amount);
            mUseConfine = (TextView) itemView.findViewById(R.id.use_confine);
        }
    }

    class PastViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mEndTime;
        TextView mDiscountFee;
        TextView mMinAmount;
        TextView mUseConfine;
        public PastViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mEndTime = (TextView) itemView.findViewById(R.id.end_time);
            mDiscountFee = (TextView) itemView.findViewById(R.id.discount_fee);
            mMinAmount = (TextView) itemView.findViewById(R.id.min_amount);
            mUseConfine = (TextView) itemView.findViewById(R.id.use_confine);
        }
    }
}
