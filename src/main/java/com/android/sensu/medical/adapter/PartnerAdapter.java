/*
 * Shows a list of hospitals from a HotHospitalRep. Each row shows the name, the brief and the main
 * picture, and tapping it opens HospitalDetailActivity with the hospital's id, using a slide-in
 * transition that needs the context to be an Activity. Each call to setHotHospitalReq replaces the
 * whole response; pages are not merged.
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

public class PartnerAdapter  extends RecyclerView.Adapter{
    public Context mContext;
    private HotHospitalRep mHotHospitalRep;

    public PartnerAdapter(Context context){
        this.mContext = context;
    }


    public void setHotHospitalReq(HotHospitalRep hotHospitalRep){
        // Replaces the previous response entirely; passing null makes getItemCount return 0.
        this.mHotHospitalRep = hotHospitalRep;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with a null root, so the layout_ attributes on the row's root are not applied
        // and the RecyclerView gives the row default layout params.
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.partner_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        // getItemCount checks only the response for null, so data is read here without a further
        // check.
        final HotHospitalRep.HotHospitalData hotHospitalData = mHotHospitalRep.data.get(position);
        childViewHolder.mName.setText(hotHospitalData.name);
        childViewHolder.mKeyWords.setText(hotHospitalData.brief);
        ImageUtils.loadImageView(mContext,hotHospitalData.main_picture,childViewHolder.mImageView,R.drawable.resouce_1);
        childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed as the hospital_id extra in its own type, with no string
                // conversion.
                mContext.startActivity(new Intent(mContext, HospitalDetailActivity.class).putExtra("hospital_id",hotHospitalData.id));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        // 0 until a response is set; otherwise one row per hospital in data.
        return mHotHospitalRep == null  ? 0 : mHotHospitalRep.data.size();
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{

        LinearLayout mItem;
        ImageView mImageView;
        TextView mName;
        TextView mKeyWords;


        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item);
            mImageView = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name);
            mKeyWords = itemView.findViewById(R.id.key_words);
        }
    }
}
