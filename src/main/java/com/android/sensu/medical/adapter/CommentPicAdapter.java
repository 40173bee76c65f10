/*
 * Shows a list of image paths, each loaded into an image cell with R.drawable.resouce_1 passed to
 * ImageUtils as an extra argument. Tapping a cell opens ImageShowActivity with the path under
 * "photo_url"; on API 21 and above the launch uses a shared-element transition named "share",
 * which casts the context to Activity.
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

import java.util.List;

public class CommentPicAdapter extends RecyclerView.Adapter{

    private Context mContext;
    /**
     * Public and held by reference, so callers may change it directly, but they must then notify
     * the adapter themselves.
     */
    public List<String> mPicList;

    public CommentPicAdapter(Context context,List<String> list){
            mContext = context;
            mPicList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.comment_pic_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;
        final String path = mPicList.get(position);
        ImageUtils.loadImageView(mContext, path, viewHolder.mImg,R.drawable.resouce_1);
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ImageShowActivity.class);
                intent.putExtra("photo_url", path);
                if (Build.VERSION.SDK_INT > 20) {// 21表示5.0
                    mContext.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, viewHolder.mImg, "share").toBundle());
                } else {
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows no cells instead of failing.
        return mPicList == null ? 0 : mPicList.size();
    }

    public class ChildViewHolder extends RecyclerView.ViewHolder{

        ImageView mImg;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.img);
        }
    }

}
