/*
 * Shows one image per URL string and opens ImageShowActivity with that URL as the photo_url extra
 * when an image is tapped. setUrlList stores the list and redraws all rows, and the count is zero
 * until it is called.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.ImageShowActivity;
import com.android.sensu.medical.image.ImageUtils;

import java.util.List;

public class ShowPicAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private List<String> mUrlList;

    public ShowPicAdapter(Context context){
        this.mContext = context;
    }

    public void setUrlList(List<String> list){
        this.mUrlList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_show_pic,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChildViewHolder childHolder = (ChildViewHolder) holder;
        ImageUtils.loadImageView(mContext,mUrlList.get(position),childHolder.mShowImg);

        childHolder.mShowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read again from the list at click time using the bound position, so
                // the list must still hold that index when the image is tapped.
                mContext.startActivity(new Intent(mContext, ImageShowActivity.class)
                        .putExtra("photo_url",mUrlList.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUrlList == null ? 0 : mUrlList.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder{
        ImageView mShowImg;
        public ChildViewHolder(View itemView) {
            super(itemView);
            mShowImg = itemView.findViewById(R.id.show_pic);
        }
    }
}
