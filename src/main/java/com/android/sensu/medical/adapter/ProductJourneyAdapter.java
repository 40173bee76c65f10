/*
 * Shows a product's itinerary, one row per day. The caller supplies the list with setJourneyData,
 * which replaces the reference and redraws. Each row gets the day label and title, and its nested
 * ProductJourneyItemView gets that day's item list.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.ProductDetailRep;
import com.android.sensu.medical.view.ProductJourneyItemView;

import java.util.List;

public class ProductJourneyAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private List<ProductDetailRep.JourneyData> mJourneyDataList;
    public ProductJourneyAdapter(Context context){
        this.mContext = context;
    }
    /**
     * Not copied; passing null gives zero rows.
     */
    public void setJourneyData(List<ProductDetailRep.JourneyData> list){
        this.mJourneyDataList = list;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so the row takes its layout params from the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.product_journey_item, parent, false);
        ChildViewHolder childViewHolder = new ChildViewHolder(view);
        return childViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder)holder;
        ProductDetailRep.JourneyData journeyData = mJourneyDataList.get(position);
        childViewHolder.mDay.setText(journeyData.day);
        childViewHolder.mDayTitle.setText(journeyData.title);
        // The nested view receives that day's items on each bind, so a recycled row shows the new
        // day's entries.
        childViewHolder.mProductJourneyItemView.setJourneyItems(journeyData.items);
    }
    @Override
    public int getItemCount() {
        // Null-safe so the adapter can be attached before the data arrives.
        return mJourneyDataList == null ? 0:mJourneyDataList.size();
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{
        ProductJourneyItemView mProductJourneyItemView;
        TextView mDay;
        TextView mDayTitle;
        public ChildViewHolder(View view){
            super(view);
            mProductJourneyItemView = view.findViewById(R.id.journey_item_layout);
            mDay = view.findViewById(R.id.day);
            mDayTitle = view.findViewById(R.id.day_title);
        }
    }
}
