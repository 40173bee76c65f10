/*
 * Shows a list of article reviews, one row per review, and opens ReplyActivity for a tapped row.
 * Each row shows the reviewer's avatar, nickname, comment, time and reply count. One
 * ArticleReviewRep backs every row through its data.items list. setArticleReviewRep replaces that
 * response and setArticleReviewItem inserts into its list; both then refresh the whole list.
 * getItemCount reports zero until a response is set, so setArticleReviewRep must be called before
 * setArticleReviewItem. The context must be an Activity, because a tap casts it to run the
 * slide-in transition.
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
import com.android.sensu.medical.activity.ReplyActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.ArticleReviewRep;
import com.android.sensu.medical.utils.DateFormatUtils;

public class ReviewAdapter extends RecyclerView.Adapter{

    private Context   mContext;
    /**
     * Null until setArticleReviewRep is called. Binding and counting read its data.items list, and
     * setArticleReviewItem changes that same list in place.
     */
    private ArticleReviewRep mArticleReviewRep ;

    public ReviewAdapter(Context context) {
        mContext = context;
    }

    public void setArticleReviewRep(ArticleReviewRep articleReviewRep){
        mArticleReviewRep = articleReviewRep;
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 so the new review shows first. It dereferences mArticleReviewRep
     * directly, so a response must already be set, and it changes that response's own list.
     */
    public void setArticleReviewItem(ArticleReviewRep.ArticleReviewItem articleReviewItem){
        mArticleReviewRep.data.items.add(0,articleReviewItem);
        // A full refresh rather than an insert notification, so every visible row is bound again
        // and positions shift by one.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.review_item,null);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChildViewHolder viewHolder = (ChildViewHolder)holder;
        // Position indexes data.items directly, which holds because getItemCount returns the size
        // of that same list.
        final ArticleReviewRep.ArticleReviewItem articleReviewItem = mArticleReviewRep.data.items.get(position);
        ImageUtils.loadImageView(mContext,articleReviewItem.from_avatar,viewHolder.mHeadView,R.drawable.resouce_user_head);
        viewHolder.mNickName.setText(articleReviewItem.from_nickname);
        viewHolder.mContent.setText(articleReviewItem.comment);
        // created_at must be a decimal long string, otherwise Long.parseLong throws
        // NumberFormatException while the row is being bound.
        viewHolder.mTime.setText(DateFormatUtils.getDateToString(Long.parseLong(articleReviewItem.created_at)));
        // Shows the size of the child list followed by a fixed suffix; for example, three children
        // give "3" plus the suffix.
        viewHolder.mReviewCount.setText(articleReviewItem.child.size()+"条评论");

        // A new listener on each bind replaces the one from the holder's previous item, so a tap
        // always acts on the item currently shown.
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole review item under the key article_review_item, so putExtra must
                // accept the item type. The next line casts the context to Activity for the
                // transition.
                mContext.startActivity(new Intent(mContext, ReplyActivity.class).putExtra("article_review_item",articleReviewItem));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right,R.anim.anim_no);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The null check keeps the list empty before any response arrives.
        return mArticleReviewRep == null ?  0 : mArticleReviewRep.data.items.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class ChildViewHolder  extends RecyclerView.ViewHolder{

        LinearLayout mItem;
        ImageView     mHeadView;
        TextView      mNickName;
        TextView      mContent;
        TextView      mTime;
        TextView      mReviewCount;
        TextView      mReply;

        public ChildViewHolder(View itemView) {
            super(itemView);

            mItem = (LinearLayout) itemView.findViewById(R.id.item);
            mHeadView = (ImageView) itemView.findViewById(R.id.head);
            mNickName = (TextView) itemView.findViewById(R.id.nick_name);
            mContent = (TextView) itemView.findViewById(R.id.content);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mReviewCount = (TextView) itemView.findViewById(R.id.review_count);
            mReply = (TextView) itemView.findViewById(R.id.reply);
        }
    }
}
