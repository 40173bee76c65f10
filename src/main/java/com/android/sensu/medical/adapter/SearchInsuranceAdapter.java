/*
 * Lists insurance search results, each showing name, tags, company, price and photo, and opens
 * InsuranceDetailActivity for a tapped item. setInsuranceItemList stores the caller's list and
 * refreshes every row. onBindViewHolder and getItemCount both read that list, and a null list
 * counts as empty. The context must be an Activity, because a tap casts it for the slide-in
 * transition.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.InsuranceDetailActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.InsuranceRep;

import java.util.List;

public class SearchInsuranceAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * The caller's list reference, null until setInsuranceItemList is called. Rows index it by
     * position.
     */
    private List<InsuranceRep.InsuranceItem>  mInsuranceItemList;

    public SearchInsuranceAdapter(Context context) {
        mContext = context;
    }

    public void setInsuranceItemList(List<InsuranceRep.InsuranceItem> insuranceItemList){
        mInsuranceItemList = insuranceItemList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_insurance_item,null);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        // Position stays below the size returned by getItemCount, so get does not go out of range.
        final  InsuranceRep.InsuranceItem insuranceItem = mInsuranceItemList.get(position);
        viewHolder.mTitle.setText(insuranceItem.name);
        // Turns the comma-separated tag into a pipe-separated line; for example, "a,b,c" shows as
        // "a|b|c". tag must be non-null, since replace is called on it.
        viewHolder.mDesc.setText(insuranceItem.tag.replace(",","|"));
        viewHolder.mCompany.setText(insuranceItem.company);
        // Prefixes the cost with the yuan sign by concatenation; for example, a cost of 120 shows
        // as ¥120.
        viewHolder.mCost.setText("¥"+insuranceItem.cost);
        ImageUtils.loadImageView(mContext,insuranceItem.photo,viewHolder.mPhoto);
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the insurance id, under the key id. The cast to Activity that
                // follows runs the slide-in transition.
                mContext.startActivity(new Intent(mContext, InsuranceDetailActivity.class).putExtra("id",insuranceItem.id));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right,R.anim.anim_no);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list means no rows, so the adapter can sit in the RecyclerView before results
        // load.
        return mInsuranceItemList == null ? 0 : mInsuranceItemList.size();
    }

    /**
     * Holds the six views a row binds, found once when the row is inflated.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mItem;
        TextView     mTitle;
        TextView     mDesc;
        TextView     mCompany;
        TextView     mCost;
        ImageView    mPhoto;


        public ChildViewHolder(View itemView) {
            super(itemView);

            mItem    =  (LinearLayout)  itemView.findViewById(R.id.item);
            mTitle    =  (TextView)  itemView.findViewById(R.id.title);
            mDesc    =  (TextView)  itemView.findViewById(R.id.desc);
            mCompany    =  (TextView)  itemView.findViewById(R.id.company);
            mCost    =  (TextView)  itemView.findViewById(R.id.cost);
            mPhoto    =  (ImageView)  itemView.findViewById(R.id.photo);
        }
    }
}
