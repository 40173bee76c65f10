/*
 * Shows exactly five rows of fast_pay_record_item with whatever the layout itself contains,
 * because binding sets nothing and the count is fixed.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sensu.medical.R;

public class FastPayRecordAdapter extends RecyclerView.Adapter {
    public Context mContext;

    public FastPayRecordAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.fast_pay_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed and depends on no data; the adapter holds no list.
        return 5;
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {

        public ChildViewHolder(View itemView) {
            super(itemView);
        }
    }
}
