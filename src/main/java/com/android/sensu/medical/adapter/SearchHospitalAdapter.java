/*
 * Lists hospital search results, each showing country and name, keyword markers, an address and a
 * main picture, and opens HospitalDetailActivity for a tapped hospital. setHospitalReq stores the
 * caller's list and refreshes every row. Binding and counting both read that list, and a null list
 * counts as empty. The context must be an Activity, because a tap casts it to run the transition.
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
import com.android.sensu.medical.activity.HospitalDetailActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.HospitalRep;
import com.android.sensu.medical.view.HospitalMarkersView;

import java.util.List;

public class SearchHospitalAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Null until setHospitalReq is called. It holds the caller's list reference, indexed by row
     * position.
     */
    private List<HospitalRep.HospitalItem>  mHospitalList;

    public SearchHospitalAdapter(Context context) {
        mContext = context;
    }

    public void setHospitalReq(List<HospitalRep.HospitalItem> hospitalList){
        mHospitalList = hospitalList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.hospital_item,null);
        return  new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder)holder;
        final HospitalRep.HospitalItem hospitalData = mHospitalList.get(position);
        // Joins country and name with one space; for example, country X and name Y show as "X Y".
        viewHolder.mName.setText(hospitalData.country +" "+ hospitalData.name);
        // keyword must be non-null. Split on commas, "a,b" gives two markers, and trailing empty
        // pieces are dropped by String.split.
        viewHolder.mKeyWords.setMarkers(hospitalData.keyword.split(","));
        viewHolder.mAddress.setText(hospitalData.address);
        // Unlike the search adapters that use the three-argument call, this one passes resouce_1
        // as an extra drawable argument to the loader.
        ImageUtils.loadImageView(mContext,hospitalData.main_picture,viewHolder.mImageView,R.drawable.resouce_1);
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the hospital id, under the key hospital_id. The cast that follows
                // requires an Activity context.
                mContext.startActivity(new Intent(mContext, HospitalDetailActivity.class).putExtra("hospital_id",hospitalData.id));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right,R.anim.anim_no);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero rows until a list is set.
        return  mHospitalList == null ? 0 : mHospitalList.size();
    }

    /**
     * Caches the row's layout, picture, name, keyword-marker and address views; markers_view is
     * cast to HospitalMarkersView.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        ImageView  mImageView;
        TextView   mName;
        HospitalMarkersView mKeyWords;
        TextView   mAddress;
        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mImageView = (ImageView) itemView.findViewById(R.id.image);
            mName      = (TextView)  itemView.findViewById(R.id.name);
            mKeyWords  = (HospitalMarkersView)  itemView.findViewById(R.id.markers_view);
            mAddress   = (TextView)  itemView.findViewById(R.id.address);
        }
    }
}
