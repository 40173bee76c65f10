/*
 * Shows the photos chosen for an order comment as a grid of thumbnails, followed by one trailing
 * "add" cell while fewer than mTotalCount photos are chosen. getItemCount and getItemViewType both
 * work from the size of mPathList compared with mTotalCount. Deleting a thumbnail removes the path
 * from the same list object that was passed to setPathList. Tapping the add cell opens
 * PhotoSelectPop, which hands one of two buttons from mContentView, together with mTakePhoto, to
 * CustomHelper. Tapping a thumbnail opens ImageShowActivity.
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

/**
 * <d>点评订单</d>
 */
public class OrderCommentAdapter extends RecyclerView.Adapter {


    /**
     * View type for the trailing cell that starts photo selection; it binds to ChildHeadHolder.
     */
    public static final int ADD_PIC_VIEW = 1; //添加图片
    /**
     * View type for a chosen photo; it binds to ChildViewHolder, and its position indexes
     * mPathList directly.
     */
    public static final int SHOW_PIC_VIEW = 2; //显示图片

    /**
     * Read in onBindViewHolder to show or hide each thumbnail's delete icon; the setter redraws
     * every row.
     */
    private boolean mIsPhotoDel = true; //是否可以删除照片
    /**
     * Upper limit on cells; while mPathList is non-null, getItemCount never exceeds it.
     */
    private int mTotalCount; //数量

    private Context mContext;

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
        notifyDataSetChanged();
    }

    public OrderCommentAdapter(Context context, int totalCount, TakePhoto takePhoto) {
        this.mContext = context;
        this.mTotalCount = totalCount;
        this.mTakePhoto = takePhoto;
        // Inflated once with no parent and never shown here; it only supplies the take and select
        // button views that are passed to CustomHelper.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.common_layout, null);
    }

    private View mContentView;
    private PhotoSelectPop mPhotoSelectPop;

    private List<String> mPathList;
    private TakePhoto mTakePhoto;

    public void setIsPhotoDel(boolean isPhotoDel) {
        this.mIsPhotoDel = isPhotoDel;
        notifyDataSetChanged();
    }

    public void setPathList(List<String> pathList) {
        this.mPathList = pathList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mPathList != null) {
            // Example with a limit of 3: one path gives 2 cells, so position 1 is the add cell and
            // position 0 is a photo; three paths give 3 cells, which the next branch makes all
            // photos.
            if (getItemCount() <= mTotalCount && mPathList.size() < mTotalCount) {
                if (position == getItemCount() - 1) {
                    return ADD_PIC_VIEW;
                } else {
                    return SHOW_PIC_VIEW;
                }
            } else if (getItemCount() == mTotalCount && mPathList.size() == mTotalCount) {
                return SHOW_PIC_VIEW;
            }

        }
        // Also reached when mPathList is null, because getItemCount then reports a single cell,
        // which is the add cell.
        return ADD_PIC_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SHOW_PIC_VIEW) {
            return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.order_physical_item, null));
        } else {
            return new ChildHeadHolder(LayoutInflater.from(mContext).inflate(R.layout.order_physical_head, null));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChildViewHolder) {
            final ChildViewHolder viewHolder = ((ChildViewHolder) holder);
            // Photo cells always come before the add cell, so position is below mPathList.size()
            // here.
            final String path = mPathList.get(position);
            ImageUtils.loadImageView(mContext, path, ((ChildViewHolder) holder).mPic);
            ((ChildViewHolder) holder).mDelete.setVisibility(mIsPhotoDel ? View.VISIBLE : View.GONE);

            ((ChildViewHolder) holder).mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The removal uses the position captured at bind time, and the full redraw
                    // rebinds every row so each listener captures a fresh position.
                    mPathList.remove(position);
                    notifyDataSetChanged();
                }
            });

            ((ChildViewHolder) holder).mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ImageShowActivity.class);
                    intent.putExtra("photo_url", path);
                    // Shared-element scene transitions need API 21 or above; mContext must be an
                    // Activity for this cast.
                    if (Build.VERSION.SDK_INT > 20) {
                        mContext.startActivity(intent,
                                ActivityOptions.makeSceneTransitionAnimation(((Activity) mContext),
                                        viewHolder.mPic, "share").toBundle());
                    } else {
                        mContext.startActivity(intent);

                    }
                }
            });
        } else {
            ((ChildHeadHolder) holder).mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoSelectPop = new PhotoSelectPop(mContext, new PhotoSelectPop.OnPhotoClickListener() {
                        @Override
                        public void onTakePhotoListener() {
                            mPhotoSelectPop.dismiss();
                            // Identical to the select-from-album call below except for the button
                            // view passed, and it dismisses the popup before the picker starts.
                            CustomHelper.of(mContentView, "800", "800", false).onClick(mContentView.findViewById(R.id.btnPickByTake), mTakePhoto);
                        }

                        @Override
                        public void onPrePictureListener() {
                            mPhotoSelectPop.dismiss();
                            CustomHelper.of(mContentView, "800", "800", false).onClick(mContentView.findViewById(R.id.btnPickBySelect), mTakePhoto);
                        }
                    });
                    // Anchored to the Activity's decor view at the bottom edge, which again
                    // requires mContext to be an Activity.
                    mPhotoSelectPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // With no list there is one add cell. At or over the limit the count is capped at
        // mTotalCount. Otherwise it is the path count plus one add cell, so a limit of 9 with 4
        // paths gives 5.
        return (mPathList != null ? (mPathList.size() >= mTotalCount ? mTotalCount : mPathList.size() + 1) : 1);
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        ImageView mPic, mDelete;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mPic = itemView.findViewById(R.id.pic);
            mDelete = itemView.findViewById(R.id.delete);
        }
    }


    class ChildHeadHolder extends RecyclerView.ViewHolder {
        ImageView mPic;
        public ChildHeadHolder(View itemView) {
            super(itemView);
            mPic = itemView.findViewById(R.id.pic);
        }
    }
}
