/*
 * Shows the picked image paths as picture cells followed by one "add" cell, never more than
 * mTotalCount cells in all. setPathList supplies the list, getItemCount and getItemViewType decide
 * how many cells there are and which one adds, and onBindViewHolder wires each picture cell to
 * delete and full-screen preview. It wires the add cell to a PhotoSelectPop that starts picking
 * through CustomHelper with mTakePhoto. Deletions change the caller's list in place, and the
 * context is cast to Activity, so it must be one.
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

public class AddPicAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Upper limit on cells; once the list reaches this size the add cell is no longer shown.
     */
    private int mTotalCount;

    private List<String> mPathList;

    /**
     * Latest pop-up, kept in a field so its own callbacks can dismiss it.
     */
    private PhotoSelectPop mPhotoSelectPop;

    private TakePhoto mTakePhoto;

    /**
     * Inflated once in the constructor; only its btnPickByTake and btnPickBySelect views are
     * handed to CustomHelper.
     */
    private View mContentView;

    public static final int ADD_PIC_VIEW = 1;
    public static final int SHOW_PIC_VIEW = 2;

    public AddPicAdapter(Context context,int totalCount,TakePhoto takephoto){
        mContext = context;
        mTotalCount = totalCount;
        mTakePhoto = takephoto;
        //需要根据顶层View去返回
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.common_layout,null);
    }

    /**
     * Keeps the reference rather than a copy, so removals in the delete handler change the
     * caller's list.
     */
    public void setPathList(List<String> pathList){
        mPathList = pathList;
        notifyDataSetChanged();
    }

    /**
     * Example with mTotalCount 3: two paths give three cells, the first branch holds (3 <= 3 and 2
     * < 3), and position 2 is the add cell. Three paths also give three cells, but the first
     * branch fails on 3 < 3 and the second returns SHOW_PIC_VIEW. A null list yields the single
     * add cell.
     */
    @Override
    public int getItemViewType(int position) {
        if(mPathList != null){
            //显示数量小于等于限定数量，并且图片没有达到最大数量
            if(getItemCount() <= mTotalCount && mPathList.size() < mTotalCount){
                //显示数量为最后一个显示添加
                if(position == getItemCount() -1){
                    return ADD_PIC_VIEW;
                }
                return SHOW_PIC_VIEW;
            }else if(getItemCount() == mTotalCount && mPathList.size() == mTotalCount){
                //首先判断是否相等
                return SHOW_PIC_VIEW;
            }
        }
        return ADD_PIC_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == SHOW_PIC_VIEW) {
            return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.add_pic_item, null));
        }
        return new ChildHeadHolder(LayoutInflater.from(mContext).inflate(R.layout.add_pic_head, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ChildViewHolder) {
            final ChildViewHolder viewHolder = (ChildViewHolder) holder;
            //加载图并显示
            final String path = mPathList.get(position);
            ImageUtils.loadImageView(mContext, path, viewHolder.mPic);
            // The position captured here is the one from this bind; notifyDataSetChanged rebinds
            // every cell, so later taps see fresh positions.
            viewHolder.mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPathList.remove(position);
                    notifyDataSetChanged();
                }
            });
            viewHolder.mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ImageShowActivity.class);
                    intent.putExtra("photo_url", path);
                    // On API 21 and up the preview opens with a shared-element transition named
                    // "share", cast from the context as an Activity.
                    if (Build.VERSION.SDK_INT > 20) {// 21表示5.0
                        mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, viewHolder.mPic, "share").toBundle());
                    } else {
                        mContext.startActivity(intent);
                    }
                }
            });
        }else{
            final ChildHeadHolder holder1 = (ChildHeadHolder) holder;
            holder1.mPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new pop-up is built on every tap. Each callback dismisses it first, then
                    // passes the matching button and mTakePhoto to CustomHelper with "800", "800",
                    // false.
                    mPhotoSelectPop = new PhotoSelectPop(mContext, new PhotoSelectPop.OnPhotoClickListener() {
                        @Override
                        public void onTakePhotoListener() {
                            mPhotoSelectPop.dismiss();
                            CustomHelper.of(mContentView,"800","800",false).onClick(mContentView.findViewById(R.id.btnPickByTake),mTakePhoto);
                        }

                        @Override
                        public void onPrePictureListener() {
                            mPhotoSelectPop.dismiss();
                            CustomHelper.of(mContentView,"800","800",false).onClick(mContentView.findViewById(R.id.btnPickBySelect),mTakePhoto);
                        }
                    });
                    mPhotoSelectPop.showAtLocation(((Activity)mContext).getWindow().getDecorView(),
                            Gravity.BOTTOM, 0, 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if(mPathList != null){
            // Example with mTotalCount 9: four paths give 5 cells (4 pictures plus add), and nine
            // or more give 9. A null list gives 1, the add cell alone.
            return mPathList.size() >= mTotalCount ? mTotalCount :mPathList.size()+1;
        }
        return 1;
    }

    /**
     * Holder for the add cell, inflated from add_pic_head.
     */
    class ChildHeadHolder extends RecyclerView.ViewHolder{

        ImageView mPic;

        public ChildHeadHolder(View itemView) {
            super(itemView);
            mPic = (ImageView) itemView.findViewById(R.id.pic);
        }
    }

    /**
     * Holder for a picture cell and its delete icon, inflated from add_pic_item.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder{

        ImageView mPic;
        ImageView mDelete;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mPic = (ImageView) itemView.findViewById(R.id.pic);
            mDelete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

}
