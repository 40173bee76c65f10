/*
 * Binds doctor search results into rows and opens DoctorDetailActivity for a tapped doctor. Each
 * row combines name, expertise, a service count, price, hospital, department and title, score, tag
 * markers and the consultation types offered. A products code chooses which of the offline, image,
 * video and price views are visible. setDoctorItemList stores the caller's list and refreshes
 * every row, and a null list counts as empty. The context must be an Activity, because a tap casts
 * it for the transition.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.DoctorDetailActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.view.DoctorMarkersView;

import java.util.List;

/**
 * 搜索推荐医生
 */

public class SearchDoctorAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * The caller's list reference, null until setDoctorItemList is called. Binding reads it by
     * position.
     */
    private List<DoctorRep.DoctorItem> mDoctorItemList ;

    public SearchDoctorAdapter(Context context) {
        mContext = context;
    }

    public void setDoctorItemList(List<DoctorRep.DoctorItem> doctorItemList){
        mDoctorItemList = doctorItemList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the layout parameters from the
        // row XML apply while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.doctor_item, parent,false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder)holder;
        final DoctorRep.DoctorItem doctorItem = mDoctorItemList.get(position);
        viewHolder.mDoctorName.setText(doctorItem.name);
        viewHolder.mExpertise.setText(doctorItem.expertise);
        // number must parse as an int, or Integer.parseInt throws. Below 10 the count is hidden
        // with INVISIBLE, which keeps its space; for example, "9" hides it and "12" shows 12 plus
        // the suffix. The else branch sets VISIBLE again because a recycled holder may have been
        // hidden by an earlier item.
        if(Integer.parseInt(doctorItem.number)<10){
            viewHolder.mNumService.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.mNumService.setVisibility(View.VISIBLE);
            viewHolder.mNumService.setText(doctorItem.number + "次服务");
        }
        viewHolder.mCost.setText("¥"+doctorItem.cost);
        // Price is always selected, while the score below is selected only when it is nonzero.
        viewHolder.mCost.setSelected(true);
        viewHolder.mDoctorHospital.setText(doctorItem.country + " "+ doctorItem.hospital);
        viewHolder.mJob.setText("("+doctorItem.doctor_department_name+" " + doctorItem.job_title+")");
        viewHolder.mScore.setText(doctorItem.score+"分");
        // For example, a score of 0 shows 0 plus the suffix unselected, and a score of 4 shows
        // selected.
        viewHolder.mScore.setSelected(doctorItem.score != 0? true : false);
        // Splits the comma-separated tag into markers; for example, "a,b" gives two markers, and
        // an empty tag gives one empty string because splitting "" returns [""].
        viewHolder.doctorMarkersView.setMarkers(doctorItem.tag.split(","));

        /**
         * 线上图文视频
         */
        if(doctorItem.products.equals("0")){
            // Code "0" shows only the offline label and hides the price. Every branch sets all
            // four views, because a recycled holder keeps the visibility left by its previous
            // item. products must be non-null, since equals is called on it.
            viewHolder.mOffLine.setVisibility(View.VISIBLE);
            viewHolder.mImage.setVisibility(View.GONE);
            viewHolder.mVideo.setVisibility(View.GONE);
            viewHolder.mCost.setVisibility(View.GONE);
        }else if(doctorItem.products.equals("1")){
            // Code "1" shows the image option with the price.
            viewHolder.mOffLine.setVisibility(View.GONE);
            viewHolder.mImage.setVisibility(View.VISIBLE);
            viewHolder.mVideo.setVisibility(View.GONE);
            viewHolder.mCost.setVisibility(View.VISIBLE);
        }else if(doctorItem.products.equals("2")){
            // Code "2" shows both image and video options with the price.
            viewHolder.mOffLine.setVisibility(View.GONE);
            viewHolder.mImage.setVisibility(View.VISIBLE);
            viewHolder.mVideo.setVisibility(View.VISIBLE);
            viewHolder.mCost.setVisibility(View.VISIBLE);
        }else if(doctorItem.products.equals("3")){
            // Code "3" shows the video option only, with the price.
            viewHolder.mOffLine.setVisibility(View.GONE);
            viewHolder.mImage.setVisibility(View.GONE);
            viewHolder.mVideo.setVisibility(View.VISIBLE);
            viewHolder.mCost.setVisibility(View.VISIBLE);
        }

        // Loads the avatar through the round-image loader, unlike the other adapters, which use
        // loadImageView.
        ImageUtils.loadRoundImageView(mContext,doctorItem.avator,viewHolder.mDoctorImg);
        viewHolder.mDoctorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the doctor id under id and the string "1" under forward. The following
                // cast to Activity runs the slide-in transition.
                mContext.startActivity(new Intent(mContext, DoctorDetailActivity.class).putExtra("id",doctorItem.id).putExtra("forward","1"));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right,R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mDoctorItemList == null ? 0 : mDoctorItemList.size();
    }

    /**
     * Looks up every view the row binds, once per inflated row; doctor_tags is cast to
     * DoctorMarkersView.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {

        FrameLayout mDoctorItem;
        TextView mDoctorAppointment;
        ImageView  mDoctorImg;
        TextView   mDoctorName;
        TextView   mExpertise;//擅长范围
        TextView   mNumService;
        TextView   mCost;
        TextView   mDoctorHospital;
        TextView   mImage;
        TextView   mVideo;
        TextView   mOffLine;
        TextView   mScore;
        TextView   mJob;
        DoctorMarkersView   doctorMarkersView;
        public ChildViewHolder(View itemView) {
            super(itemView);
            mDoctorItem          = (FrameLayout)  itemView.findViewById(R.id.doctor_item);
            mDoctorAppointment   = (TextView)     itemView.findViewById(R.id.doctor_appointment);
            mDoctorImg           = (ImageView)    itemView.findViewById(R.id.doctor_img);
            mDoctorName          = (TextView) itemView.findViewById(R.id.doctor_name);
            mExpertise           = (TextView) itemView.findViewById(R.id.expertise);
            mNumService          = (TextView) itemView.findViewById(R.id.num_service);
            mCost                = (TextView) itemView.findViewById(R.id.cost);
            mDoctorHospital      = (TextView) itemView.findViewById(R.id.doctor_hospital);
            mImage               = (TextView) itemView.findViewById(R.id.image);
            mVideo               = (TextView) itemView.findViewById(R.id.video);
            mOffLine             = (TextView) itemView.findViewById(R.id.off_line);
            mScore               = (TextView) itemView.findViewById(R.id.score);
            mJob                 = (TextView) itemView.findViewById(R.id.job);
            doctorMarkersView    = (DoctorMarkersView)    itemView.findViewById(R.id.doctor_tags);
        }
    }
}
