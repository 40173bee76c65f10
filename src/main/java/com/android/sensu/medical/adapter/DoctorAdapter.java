/*
 * Lists doctors in a RecyclerView and sends taps either to the doctor detail screen or into the
 * booking flow. Pages of results are merged into one held DoctorRep: the first setDoctorRep call
 * adopts the response and later calls append their items to it, so getItemCount and
 * onBindViewHolder both read that one list. The mForward value set from outside goes with each
 * navigation: it picks the booking screen and is passed on to the detail screen. The context must
 * be an Activity, because every click casts it to one for the slide-in transition.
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
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.activity.SelectServiceActivity;
import com.android.sensu.medical.activity.SymptomsActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.InquiryDataManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.DoctorDetailRep;
import com.android.sensu.medical.response.DoctorRep;
import com.android.sensu.medical.view.DoctorMarkersView;
import com.google.gson.Gson;

public class DoctorAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Holds every loaded page and stays null until the first setDoctorRep; getItemCount treats
     * null as an empty list.
     */
    private DoctorRep mDoctorRep;
    /**
     * Null or any value but "1" sends appointments to SelectServiceActivity, while "1" sends them
     * to SymptomsActivity; the detail screen gets it as the forward extra, with null sent as "0".
     */
    private String mForward;

    public DoctorAdapter(Context context) {
        this.mContext = context;
    }

    public void setForward(String forward) {
        this.mForward = forward;
    }

    /**
     * Once a response is held this appends rather than replaces, e.g. two pages of 10 items give
     * 20 rows; each incoming response must carry non-null data.items.
     */
    public void setDoctorRep(DoctorRep doctorRep) {
        if (mDoctorRep == null) {
            mDoctorRep = doctorRep;
        } else {
            mDoctorRep.data.items.addAll(doctorRep.data.items);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place but keeps mDoctorRep, so the next setDoctorRep appends to an
     * empty list and acts as a replace, and its notifyDataSetChanged redraws the rows.
     */
    public void clear() {
        if (mDoctorRep != null) {
            mDoctorRep.data.items.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.doctor_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        final DoctorRep.DoctorItem doctorItem = mDoctorRep.data.items.get(position);
        viewHolder.mDoctorName.setText(doctorItem.name);
        viewHolder.mExpertise.setText(doctorItem.expertise);
        // The service count arrives as a string: below 10 it is hidden but keeps its space, e.g.
        // "9" hides while "12" shows "12次服务"; a non-numeric value throws NumberFormatException.
        if (Integer.parseInt(doctorItem.number) < 10) {
            viewHolder.mNumService.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mNumService.setVisibility(View.VISIBLE);
            viewHolder.mNumService.setText(doctorItem.number + "次服务");
        }

        // Cost is compared as text, so only the exact string "0.00" removes the price; "0" would
        // still show as "¥0".
        if (doctorItem.cost.equals("0.00")) {
            viewHolder.mCost.setVisibility(View.GONE);
        } else {
            viewHolder.mCost.setVisibility(View.VISIBLE);
            viewHolder.mCost.setText("¥" + doctorItem.cost);
        }
        viewHolder.mCost.setSelected(true);
        viewHolder.mDoctorHospital.setText(doctorItem.country + " " + doctorItem.hospital);
        viewHolder.mJob.setText("(" + doctorItem.doctor_department_name + " " + doctorItem.job_title + ")");
        viewHolder.mScore.setText(doctorItem.score + "分");
        // The score is highlighted only when it is non-zero; 0 still shows "0分" but unselected.
        viewHolder.mScore.setSelected(doctorItem.score == 0 ? false : true);
        // Tags are comma-separated, and each piece becomes one marker; an empty tag string splits
        // into a single empty piece.
        viewHolder.doctorMarkersView.setMarkers(doctorItem.tag.split(","));

        // The products code picks which consult badges show: "0" is offline only, "1" image, "2"
        // image and video, "3" video. This runs after the cost block so that the offline case also
        // hides the price.
        if (doctorItem.products.equals("0")) {
            viewHolder.mOffLine.setVisibility(View.VISIBLE);
            viewHolder.mImage.setVisibility(View.GONE);
            viewHolder.mVideo.setVisibility(View.GONE);
            viewHolder.mCost.setVisibility(View.GONE);
        } else if (doctorItem.products.equals("1")) {
            viewHolder.mOffLine.setVisibility(View.GONE);
            viewHolder.mImage.setVisibility(View.VISIBLE);
            viewHolder.mVideo.setVisibility(View.GONE);
        } else if (doctorItem.products.equals("2")) {
            viewHolder.mOffLine.setVisibility(View.GONE);
            viewHolder.mImage.setVisibility(View.VISIBLE);
            viewHolder.mVideo.setVisibility(View.VISIBLE);
        } else if (doctorItem.products.equals("3")) {
            viewHolder.mOffLine.setVisibility(View.GONE);
            viewHolder.mImage.setVisibility(View.GONE);
            viewHolder.mVideo.setVisibility(View.VISIBLE);
        }

        ImageUtils.loadRoundImageView(mContext, doctorItem.avator, viewHolder.mDoctorImg);

        // Listeners are set again on every bind, replacing those from the holder's previous row,
        // so each one captures the doctorItem the row now shows.
        viewHolder.mDoctorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, DoctorDetailActivity.class).putExtra("id", doctorItem.id).putExtra("forward", mForward == null ? "0" : mForward));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
        viewHolder.mDoctorAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user goes to login, and InquiryDataManager is left untouched.
                if (!UserManager.isUserLogin()) {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                } else {
                    // The order form reads the doctor from InquiryDataManager, as the detail screen leaves it.
                    InquiryDataManager.getInstance().setDoctor(new Gson().fromJson("{\"data\":" + new Gson().toJson(doctorItem) + "}", DoctorDetailRep.class));
                    if (mForward != null && mForward.equals("1")) {
                        mContext.startActivity(new Intent(mContext, SymptomsActivity.class).putExtra("doctor_id", doctorItem.id));
                        ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    } else {
                        mContext.startActivity(new Intent(mContext, SelectServiceActivity.class).putExtra("doctor_id", doctorItem.id));
                        ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDoctorRep == null ? 0 : mDoctorRep.data.items.size();
    }

    /**
     * Looks up the row's views once per inflated row so that binding doesn't search the view tree
     * again.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {
        ImageView mDoctorImg;
        TextView mDoctorName;
        TextView mExpertise;
        TextView mNumService;
        TextView mCost;
        TextView mDoctorHospital;
        TextView mImage;
        TextView mVideo;
        TextView mOffLine;
        TextView mScore;
        TextView mJob;
        TextView mDoctorAppointment;
        FrameLayout mDoctorItem;
        DoctorMarkersView doctorMarkersView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mDoctorItem = (FrameLayout) itemView.findViewById(R.id.doctor_item);
            mDoctorAppointment = (TextView) itemView.findViewById(R.id.doctor_appointment);
            mDoctorImg = (ImageView) itemView.findViewById(R.id.doctor_img);
            mDoctorName = (TextView) itemView.findViewById(R.id.doctor_name);
            mExpertise = (TextView) itemView.findViewById(R.id.expertise);
            mNumService = (TextView) itemView.findViewById(R.id.num_service);
            mCost = (TextView) itemView.findViewById(R.id.cost);
            mDoctorHospital = (TextView) itemView.findViewById(R.id.doctor_hospital);
            mImage = (TextView) itemView.findViewById(R.id.image);
            mVideo = (TextView) itemView.findViewById(R.id.video);
            mOffLine = (TextView) itemView.findViewById(R.id.off_line);
            mScore = (TextView) itemView.findViewById(R.id.score);
            mJob = (TextView) itemView.findViewById(R.id.job);
            doctorMarkersView = (DoctorMarkersView) itemView.findViewById(R.id.doctor_tags);

        }
    }

}
