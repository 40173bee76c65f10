/*
 * Shows a pay record list with a fixed count of five rows, each inflated from pay_record_item. The
 * holder looks up the money, date and status text views, but onBindViewHolder sets no values, so
 * each row shows the layout's own content.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;

public class PayRecordAdapter extends RecyclerView.Adapter {
    public Context mContext;

    public PayRecordAdapter(Context context){
        this.mContext = context;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A null root means the row root's layout_ attributes are not applied.
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.pay_record_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // The count is always five and does not depend on any data.
        return 5;
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{
        TextView mMoney;
        TextView mDate;
        TextView mStatus;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mMoney = itemView.findViewById(R.id.money);
            mDate = itemView.findViewById(R.id.date);
            mStatus = itemView.findViewById(R.id.status);
        }
    }
}
