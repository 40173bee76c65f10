/*
 * Shows a list of partner hospitals from a HotHospitalRep. Each row shows the country and name
 * together, the address, keyword markers and the main picture, and tapping it opens
 * HospitalDetailActivity for that hospital. The response is replaced on each set. The last row
 * hides its bottom divider, and that choice depends on getItemCount at bind time.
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
import com.android.sensu.medical.response.HotHospitalRep;
import com.android.sensu.medical.view.HospitalMarkersView;

public class PartnerHospitalAdapter extends RecyclerView.Adapter {
    public Context mContext;
    private HotHospitalRep mHotHospitalRep;

    public PartnerHospitalAdapter(Context context){
        this.mContext = context;
    }


    public void setHotHospitalReq(HotHospitalRep hotHospitalRep){
        // Replaces the previous response; null empties the list.
        this.mHotHospitalRep = hotHospitalRep;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A null root means the row root's layout_ attributes are ignored.
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.partner_hospital_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        final HotHospitalRep.HotHospitalData hotHospitalData = mHotHospitalRep.data.get(position);
        // Country and name are joined with one space, for example country "A" and name "B" give "A
        // B".
        childViewHolder.mName.setText(hotHospitalData.country+" "+hotHospitalData.name);
        childViewHolder.mKeyWords.setText(hotHospitalData.address);
        // The keyword string is comma-separated; for example "x,y" gives the markers ["x","y"].
        childViewHolder.mTags.setMarkers(hotHospitalData.keyword.split(","));
        ImageUtils.loadImageView(mContext,hotHospitalData.main_picture,childViewHolder.mImageView,R.drawable.resouce_1);
        childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, HospitalDetailActivity.class).putExtra("hospital_id",hotHospitalData.id));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
        // Only the last row hides its divider. The else branch restores the divider on holders
        // that were recycled from a last position.
        if(position == getItemCount()-1 ){
            childViewHolder.mBottomLine.setVisibility(View.GONE);
        }else{
            childViewHolder.mBottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // 0 until a response is set; otherwise the size of data.
        return mHotHospitalRep == null  ? 0 : mHotHospitalRep.data.size();
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{

        LinearLayout mItem;
        ImageView mImageView;
        TextView mName;
        TextView mKeyWords;
        HospitalMarkersView mTags;
        View mBottomLine;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mBottomLine = itemView.findViewById(R.id.bottom_line);
            mItem = itemView.findViewById(R.id.item);
            mImageView = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name);
            mKeyWords = itemView.findViewById(R.id.key_words);
            mTags = itemView.findViewById(R.id.markers_view);
        }
    }
}
