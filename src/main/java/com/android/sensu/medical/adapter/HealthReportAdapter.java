/*
 * Shows report photos and opens a tapped photo full-screen in ImageShowActivity, passing its url
 * as photo_url. The photo list is given once at construction and the adapter never changes it, so
 * the screen reflects edits to it only after the owner calls a notify method. The context must be
 * an Activity, because it is cast for the shared-element transition.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.ImageShowActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.OrderReportRep;

import java.util.List;

public class HealthReportAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * This is the caller's list itself, not a copy; null is allowed and shows no rows.
     */
    private List<OrderReportRep.ReportPhoto> mReportPhotoList;

    public HealthReportAdapter(Context context, List<OrderReportRep.ReportPhoto> reportPhotoList) {
        this.mContext = context;
        this.mReportPhotoList = reportPhotoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.health_report_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChildViewHolder viewHolder = (ChildViewHolder) holder;
        // The final reference lets the click listener open the photo of the row as it was at bind
        // time.
        final OrderReportRep.ReportPhoto reportPhoto = mReportPhotoList.get(position);
        ImageUtils.loadImageView(mContext, reportPhoto.photo, viewHolder.mPic);
        viewHolder.mPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageShowActivity.class);
                intent.putExtra("photo_url", reportPhoto.photo);
                // Scene transitions need API 21 or newer. The tapped image becomes the shared
                // element named "share", and older versions start the activity without an
                // animation.
                if (Build.VERSION.SDK_INT > 20) {
                    mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                            (Activity) mContext, viewHolder.mPic, "share").toBundle());
                } else {
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReportPhotoList == null ? 0 : mReportPhotoList.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        ImageView mPic;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mPic = (ImageView) itemView.findViewById(R.id.pic);
        }
    }
}
