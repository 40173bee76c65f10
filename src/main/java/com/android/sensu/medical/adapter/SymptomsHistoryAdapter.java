/*
 * Lists the names in a symptom history response and passes a tapped name's entry to the listener
 * registered with setOnItemClick. setSymptomsHistory replaces the whole response and redraws all
 * rows. The row count comes from the response's data list and is zero while no response is set.
 * Taps on a name do nothing when no listener is set.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.SymptomHistoryRep;

public class SymptomsHistoryAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private SymptomHistoryRep mSymptomHistoryRep;
    private OnItemClickListener mOnItemClickListener;

    public SymptomsHistoryAdapter(Context context){
        this.mContext = context;
    }

    public void setSymptomsHistory(SymptomHistoryRep rep){
        this.mSymptomHistoryRep = rep;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_symptoms_history,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childHolder = (ChildViewHolder) holder;
        // Requires data to be non-null whenever a response is set, since getItemCount also calls
        // data.size().
        final SymptomHistoryRep.SymptomHistoryData historyData = mSymptomHistoryRep.data.get(position);
        childHolder.mName.setText(historyData.name);
        childHolder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read when the tap happens, so a listener set after binding
                // still receives taps.
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(historyData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSymptomHistoryRep == null ? 0 : mSymptomHistoryRep.data.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder{
        TextView mName;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.name);
        }
    }

    /**
     * The callback receives the tapped history entry itself rather than its position.
     */
    public interface OnItemClickListener{
        public void onItemClick(SymptomHistoryRep.SymptomHistoryData historyData);
    }
}
