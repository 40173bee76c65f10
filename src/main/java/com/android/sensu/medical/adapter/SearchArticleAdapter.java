/*
 * Lists article search results, each showing a photo, title and date, and opens
 * InformationDetailActivity for a tapped article. setArticleItemList stores the caller's list and
 * refreshes every row. Binding and counting both read that list, and a null list counts as empty.
 * The context must be an Activity, because a tap casts it to run the slide-in transition.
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
import com.android.sensu.medical.activity.InformationDetailActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.ArticleRep;
import com.android.sensu.medical.utils.DateFormatUtils;

import java.util.List;

public class SearchArticleAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Holds the caller's own list reference. Changes made to it elsewhere appear only after a
     * notify call, such as the one in setArticleItemList.
     */
    private List<ArticleRep.ArticleItem> mArticleItemList;

    public SearchArticleAdapter(Context context) {
        mContext = context;
    }

    public void setArticleItemList(List<ArticleRep.ArticleItem> articleItemList){
        mArticleItemList = articleItemList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_article_item,null);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder)holder;
        // Position indexes the list directly; getItemCount uses the same list's size, so the index
        // stays in range.
        final ArticleRep.ArticleItem articleItem = mArticleItemList.get(position);
        ImageUtils.loadImageView(mContext,articleItem.photo,viewHolder.mImage);
        viewHolder.mTitle.setText(articleItem.title);
        // Formats created_at with the day-level pattern yyyy-MM-dd, so only year, month and day
        // appear and no time of day.
        viewHolder.mTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd",articleItem.created_at));
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the article id travels in the intent, under the key article_id. The next
                // line casts the context to Activity for the slide-in transition.
                mContext.startActivity(new Intent(mContext, InformationDetailActivity.class).putExtra("article_id",articleItem.id));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right,R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter can be attached before any search result
        // exists.
        return mArticleItemList == null ? 0 : mArticleItemList.size();
    }

    /**
     * Caches the four child views of a row, found once when the row is inflated.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mItem;
        ImageView mImage;
        TextView mTitle;
        TextView mTime;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mImage = (ImageView) itemView.findViewById(R.id.image);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mTime = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
