/*
 * Shows the picked image paths as tiles followed by an add tile, capped at mTotalCount tiles.
 * getItemCount and getItemViewType together decide whether the last position is the add tile, and
 * onCreateViewHolder picks the layout from that type. onBindViewHolder wires each image tile for
 * preview and deletion, and the add tile for choosing a photo. Capture and picking are handed to
 * the TakePhoto passed in, and new paths reach the adapter only through setPathList, whose list it
 * edits in place on delete.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.ImageShowActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.utils.CustomHelper;
import com.android.sensu.medical.view.pop.PhotoSelectPop;
import com.jph.takephoto.app.TakePhoto;

import java.util.List;

public class OrderCaseAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<String> mPathList;
    /**
     * Upper bound on the number of tiles, including the add tile.
     */
    private int mTotalCount;
    private PhotoSelectPop mPhotoSelectPop;
    private TakePhoto mTakePhoto;
    /**
     * Inflated once without a parent. CustomHelper reads the take and select buttons from it on
     * every request.
     */
    private View mContentView;

    public static final int SHOW_PIC_VIEW = 2;
    public static final int ADD_PIC_VIEW = 1;

    public OrderCaseAdapter(Context context, int totalCount, TakePhoto takePhoto) {
        mContext = context;
        mTotalCount = totalCount;
        mTakePhoto = takePhoto;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.common_layout, null);
    }

    /**
     * Stores the caller's list itself, so deletions below change that list too.
     */
    public void setPathList(List<String> pathList) {
        mPathList = pathList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mPathList != null) {
            // Example with mTotalCount 3: two paths give a count of 3 and position 2 becomes the
            // add tile. Three paths also give a count of 3, and every position is an image.
            if (getItemCount() <= mTotalCount && mPathList.size() < mTotalCount) {
                if (position == getItemCount() - 1)
                    return ADD_PIC_VIEW;
                else
                    return SHOW_PIC_VIEW;
            } else if (getItemCount() == mTotalCount && mPathList.size() == mTotalCount) {
                return SHOW_PIC_VIEW;
            }
        }

        // Also reached when no list has been set, in which case the only item is the add tile.
        return ADD_PIC_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SHOW_PIC_VIEW)
            return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_physical_item, null));
        else
            return new ChildHeadHolder(LayoutInflater.from(mContext).inflate(R.layout.order_physical_head, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChildViewHolder) {
            final ChildViewHolder viewHolder = (ChildViewHolder) holder;
            // Position indexes mPathList directly, so image tiles must come before the add tile.
            final String path = mPathList.get(position);
            ImageUtils.loadImageView(mContext, path, viewHolder.mPic);
            viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time and redraws everything. Once
                    // the list is below the cap again, the add tile comes back.
                    mPathList.remove(position);
                    notifyDataSetChanged();
                }
            });

            viewHolder.mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ImageShowActivity.class);
                    intent.putExtra("photo_url", path);
                    // The shared-element transition needs API 21 or later, so older devices start
                    // the preview without it.
                    if (Build.VERSION.SDK_INT > 20) {
                        mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(
                                (Activity) mContext, viewHolder.mPic, "share").toBundle());
                    } else {
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            ChildHeadHolder viewHolder = (ChildHeadHolder) holder;
            viewHolder.mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each tap and kept in the field, so its callbacks can
                    // dismiss it before starting the capture or pick.
                    mPhotoSelectPop = new PhotoSelectPop(mContext, new PhotoSelectPop.OnPhotoClickListener() {
                        @Override
                        public void onTakePhotoListener() {
                            mPhotoSelectPop.dismiss();
                            //拍照
                            CustomHelper.of(mContentView, "800", "800", false).
                                    onClick(mContentView.findViewById(R.id.btnPickByTake), mTakePhoto);
                        }

                        @Override
                        public void onPrePictureListener() {
                            mPhotoSelectPop.dismiss();
                            //相册
                            CustomHelper.of(mContentView, "800", "800", false).
                                    onClick(mContentView.findViewById(R.id.btnPickBySelect), mTakePhoto);
                        }
                    });
                    // Shown at the bottom of the Activity's decor view, so mContext must be an
                    // Activity.
                    mPhotoSelectPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // The count is the list size plus one for the add tile until the list reaches mTotalCount,
        // then exactly mTotalCount. With no list it is 1.
        return mPathList != null ? (mPathList.size() >= mTotalCount ? mTotalCount : mPathList.size() + 1) : 1;
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        ImageView mPic;
        ImageView mDelete;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mPic = (ImageView) itemView.findViewById(R.id.pic);
            mDelete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    class ChildHeadHolder extends RecyclerView.ViewHolder {
        ImageView mPic;

        public ChildHeadHolder(View itemView) {
            super(itemView);
            mPic = (ImageView) itemView.findViewById(R.id.pic);
        }
    }
}
