/*
 * Lists the people attached to one inquiry order, one row per interrogationBasic entry. Each row
 * also shows the order number and goods name shared by the whole order. Tapping a row opens
 * AddInquiryActivity for that person's record.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.AddInquiryActivity;
import com.android.sensu.medical.response.InterrogationRep;

/**
 * <d>问卷订单</d>
 */

public class OrderInquiryAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Public, so code outside the adapter can read the response it was given; the setter redraws
     * every row.
     */
    public InterrogationRep mInterrogationRep;

    public void setInterrogationRep(InterrogationRep interrogationRep) {
        this.mInterrogationRep = interrogationRep;
        notifyDataSetChanged();
    }

    public OrderInquiryAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_inquiry_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes interrogationBasic, the same list whose size getItemCount returns.
        final InterrogationRep.InterrogationBasic interrogationBasic = mInterrogationRep.data.interrogationBasic.get(position);
        ChildViewHolder viewHolder = (ChildViewHolder) holder;

        // Only a sex value of "1" shows 男; any other value shows 女.
        viewHolder.mName.setText(interrogationBasic.name + "(" + (interrogationBasic.sex.equals("1") ? "男" : "女") + ")");
        viewHolder.mOrderNum.setText("订单号:" + mInterrogationRep.data.order_number);
        viewHolder.mProduct.setText(mInterrogationRep.data.goods_name);
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes both the entry's order_id and its own id, so the opened screen gets the
                // order and the person.
                mContext.startActivity(new Intent(mContext, AddInquiryActivity.class)
                        .putExtra("order_id", interrogationBasic.order_id)
                        .putExtra("id", interrogationBasic.id)
                );
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before a response is set the list is empty; after that, data and interrogationBasic are
        // dereferenced without null checks.
        return mInterrogationRep == null ? 0 : mInterrogationRep.data.interrogationBasic.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        TextView mName, mOrderNum, mProduct;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item);
            mName = itemView.findViewById(R.id.name);
            mOrderNum = itemView.findViewById(R.id.order_num);
            mProduct = itemView.findViewById(R.id.product);
        }
    }
}
