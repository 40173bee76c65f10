/*
 * Lists search results for DNA test items, each showing a name, price and photo, and opens
 * CheckDnaDetailActivity for a tapped item. setDnaList stores the caller's list and refreshes
 * every row. getItemCount and onBindViewHolder both read that list, and a null list counts as
 * empty. The context must be an Activity, because a tap casts it for the transition.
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
import com.android.sensu.medical.activity.CheckDnaDetailActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.DnaRep;

import java.util.List;

public class SearchDnaAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Null until setDnaList is called. It is the caller's list reference, read by both counting
     * and binding.
     */
    private List<DnaRep.DnaItem> mDnaItemList ;

    public SearchDnaAdapter(Context context) {
        mContext = context;
    }
    public void setDnaList(List<DnaRep.DnaItem> dnaItemList){
        mDnaItemList = dnaItemList;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_dna_item,null);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder)holder;
        // Position is always below the list size reported by getItemCount, so get stays in range.
        final DnaRep.DnaItem dnaItem = mDnaItemList.get(position);
        viewHolder.mName.setText(dnaItem.name);
        // Prefixes the cost with the yuan sign by string concatenation; for example, a cost of 299
        // shows as ¥299.
        viewHolder.mCost.setText("¥"+dnaItem.cost);
        ImageUtils.loadImageView(mContext,dnaItem.photo,viewHolder.mPhoto);
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the item id, under the key id. The following cast to Activity runs
                // the slide-in transition.
                mContext.startActivity(new Intent(mContext, CheckDnaDetailActivity.class).putExtra("id",dnaItem.id));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right,R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returning zero for a null list lets the RecyclerView render empty before results arrive.
        return mDnaItemList == null ? 0 : mDnaItemList.size();
    }

    /**
     * Holds the row's layout, name, cost and photo views, looked up once per inflated row.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mItem;
        TextView   mName;
        TextView   mCost;
        ImageView  mPhoto;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mName = (TextView) itemView.findViewById(R.id.name);
            mCost = (TextView) itemView.findViewById(R.id.cost);
            mPhoto = (ImageView) itemView.findViewById(R.id.photo);
        }
    }
}
