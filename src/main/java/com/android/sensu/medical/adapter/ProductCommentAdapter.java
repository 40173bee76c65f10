/*
 * Shows the reviews of a product, one row per review item. Each call to setProductReviewRep
 * replaces the whole response and redraws. Each row shows the reviewer's nickname and avatar, the
 * review text, a star count parsed from the score, and the date the review was created.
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
import com.android.sensu.medical.response.ProductReviewRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.view.ProductStarView;

public class ProductCommentAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * Public, so callers can read the current response directly; setProductReviewRep replaces it
     * as a whole.
     */
    public ProductReviewRep mProductReviewRep;
    public ProductCommentAdapter(Context context){
        this.mContext = context;
    }
    public void setProductReviewRep(ProductReviewRep productReviewRep){
        this.mProductReviewRep = productReviewRep;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.product_comment_item, null);
        ChildViewHolder childViewHolder = new ChildViewHolder(view);
        return childViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder)holder;
        final ProductReviewRep.ProductReviewItem productReviewItem = mProductReviewRep.data.items.get(position);
        childViewHolder.mName.setText(productReviewItem.user.nickname);
        childViewHolder.mComment.setText(productReviewItem.content);
        // The score arrives as text and is parsed into a star count; text that is not a number
        // makes parseInt throw NumberFormatException.
        childViewHolder.mProductStarView.setStarCount(Integer.parseInt(productReviewItem.score));
        // Shown to day precision only, as year-month-day with no time of day.
        childViewHolder.mTime.setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd", productReviewItem.created_at));
        ImageUtils.loadImageView(mContext, productReviewItem.user.avatar, childViewHolder.mHeadView, R.drawable.resouce_user_head);
    }
    @Override
    public int getItemCount() {
        // Null-safe, so there are no rows until a response is set.
        return mProductReviewRep == null ? 0:mProductReviewRep.data.items.size();
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{
        TextView mName;
        TextView mComment;
        TextView mTime;
        ProductStarView mProductStarView;
        ImageView mHeadView;
        public ChildViewHolder(View view){
            super(view);
            mName = view.findViewById(R.id.name);
            mComment = view.findViewById(R.id.comment);
            mProductStarView = view.findViewById(R.id.product_star_view);
            mHeadView = view.findViewById(R.id.head);
            mTime = view.findViewById(R.id.time);
        }
    }
}
