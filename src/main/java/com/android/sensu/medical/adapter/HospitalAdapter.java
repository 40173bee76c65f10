/*
 * Lists hospitals with their name, keyword markers, address and picture, and opens
 * HospitalDetailActivity with the tapped hospital's id. Responses build up in one held
 * HospitalRep: the first setHospitalReq adopts it, later calls append their items, and clear
 * empties it and redraws. The context must be an Activity, because the click casts it for the
 * slide-in transition.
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

public class HospitalAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Null until the first setHospitalReq; getItemCount then reports zero rows.
     */
    private HospitalRep mHospitalRep;

    public HospitalAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends after the first call, e.g. two pages of 10 items give 20 rows; the incoming response
     * must have non-null data.items.
     */
    public void setHospitalReq(HospitalRep hospitalRep) {
        if (mHospitalRep == null) {
            mHospitalRep = hospitalRep;
        } else {
            mHospitalRep.data.items.addAll(hospitalRep.data.items);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the HospitalRep object, so a following setHospitalReq appends into the emptied list,
     * and clear then set acts as a replace.
     */
    public void clear() {
        if (mHospitalRep != null) {
            mHospitalRep.data.items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.hospital_item, null);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        final HospitalRep.HospitalItem hospitalData = mHospitalRep.data.items.get(position);
        // Country and name are joined with one space, so a hospital without a country still starts
        // with a space.
        viewHolder.mName.setText(hospitalData.country + " " + hospitalData.name);
        // Keywords are comma-separated and each piece becomes one marker; an empty keyword string
        // yields a single empty piece.
        viewHolder.mKeyWords.setMarkers(hospitalData.keyword.split(","));
        viewHolder.mAddress.setText(hospitalData.address);
        ImageUtils.loadImageView(mContext, hospitalData.main_picture, viewHolder.mImageView, R.drawable.resouce_1);
        // The listener is set again on each bind, so a recycled row opens the hospital it now
        // shows.
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, HospitalDetailActivity.class).putExtra("hospital_id", hospitalData.id));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHospitalRep == null ? 0 : mHospitalRep.data.items.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        ImageView mImageView;
        TextView mName;
        HospitalMarkersView mKeyWords;
        TextView mAddress;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mImageView = (ImageView) itemView.findViewById(R.id.image);
            mName = (TextView) itemView.findViewById(R.id.name);
            mKeyWords = (HospitalMarkersView) itemView.findViewById(R.id.markers_view);
            mAddress = (TextView) itemView.findViewById(R.id.address);
        }
    }
}
