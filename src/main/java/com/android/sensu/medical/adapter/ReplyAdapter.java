/*
 * Shows one comment thread as a list. Position 0 is a header with the original comment, and
 * positions from 1 on are the replies from its child list. getItemViewType maps position 0 to
 * HEAD_VIEW and the others to CONTENT_VIEW, and onCreateViewHolder inflates a layout to match.
 * onBindViewHolder then picks by holder class and shifts positions down by one to index the
 * replies.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.ArticleReviewRep;
import com.android.sensu.medical.utils.DateFormatUtils;

public class ReplyAdapter extends RecyclerView.Adapter{
    /**
     * The view-type values that getItemViewType returns and onCreateViewHolder reads.
     */
    private static final int HEAD_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    private Context mContext;
    /**
     * The comment whose fields fill the header and whose child list supplies the reply rows.
     */
    private ArticleReviewRep.ArticleReviewItem mArticleReviewItem;
    public ReplyAdapter(Context context){
        this.mContext = context;
    }
    public void setArticleReviewItem(ArticleReviewRep.ArticleReviewItem articleReviewItem){
        this.mArticleReviewItem = articleReviewItem;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType, so only position 0 gets the header layout.
        if(viewType == HEAD_VIEW){
            View view = LayoutInflater.from(mContext).inflate(R.layout.reply_head_view, null);
            HeadViewHolder headViewHolder = new HeadViewHolder(view);
            return headViewHolder;
        }else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.reply_item, null);
            ChildViewHolder childViewHolder = new ChildViewHolder(view);
            return childViewHolder;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class rather than the position; this matches because each holder
        // class is created for exactly one view type.
        if(holder instanceof HeadViewHolder){
            HeadViewHolder headViewHolder = (HeadViewHolder)holder;
            headViewHolder.mNickName.setText(mArticleReviewItem.from_nickname);
            // Header and reply times are both formatted to the minute.
            headViewHolder.mTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm",mArticleReviewItem.created_at));
            headViewHolder.mContent.setText(mArticleReviewItem.comment);
            ImageUtils.loadImageView(mContext, mArticleReviewItem.from_avatar, headViewHolder.mHeadView, R.drawable.resouce_user_head);
        }else{
            ChildViewHolder childViewHolder = (ChildViewHolder)holder;
            // Shifted by one because the header takes position 0; for example, position 1 reads
            // child 0 and position 3 reads child 2.
            ArticleReviewRep.ArticleReviewChild articleReviewChild = mArticleReviewItem.child.get(position - 1);
            childViewHolder.mFromNick.setText(articleReviewChild.from_nickname);
            childViewHolder.mContent.setText(articleReviewChild.comment);
            ImageUtils.loadImageView(mContext,articleReviewChild.from_avatar, childViewHolder.mFromHead, R.drawable.resouce_user_head);
            childViewHolder.mTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm",articleReviewChild.created_at));
        }
    }
    @Override
    public int getItemCount() {
        // One header row plus one per reply, so 3 replies give 4 rows; with no item set the count
        // is still 1.
        return mArticleReviewItem == null ? 1 : 1 + mArticleReviewItem.child.size();
    }
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return HEAD_VIEW;
        }else{
            return CONTENT_VIEW;
        }
    }
    /**
     * Holder for a reply row; binding fills only the sender's nickname, avatar, text and time.
     */
    class ChildViewHolder extends RecyclerView.ViewHolder{
        TextView mFromNick;
        TextView mReply;
        TextView mToNick;
        ImageView mFromHead;
        TextView mTime;
        TextView mContent;
        public ChildViewHolder(View view){
            super(view);
            mFromNick = view.findViewById(R.id.from_nick);
            mReply = view.findViewById(R.id.reply);
            mToNick = view.findViewById(R.id.to_nick);
            mFromHead = view.findViewById(R.id.from_head);
            mTime = view.findViewById(R.id.time);
            mContent = view.findViewById(R.id.content);
        }
    }
    /**
     * Holder for the header row showing the original comment.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView mNickName;
        TextView mContent;
        TextView mTime;
        ImageView mHeadView;
        public HeadViewHolder(View view){
            super(view);
            mNickName = view.findViewById(R.id.nick_name);
            mContent = view.findViewById(R.id.content);
            mTime = view.findViewById(R.id.time);
            mHeadView = view.findViewById(R.id.head);
        }
    }
}
