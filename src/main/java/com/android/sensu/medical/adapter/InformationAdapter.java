/*
 * Shows a paged list of articles with like and collect toggles. setArticleRep keeps the first
 * response and appends the items of later ones, so pages build up until clear empties the list.
 * mFrom chooses between two modes: "0" shows each article's own collect state, while any other
 * value shows every row as collected, removes an item once it is uncollected, and broadcasts like
 * and collect changes through WatchedImp. Liking and collecting need a logged-in user, and
 * LoginActivity opens otherwise. Both run the request inside ParamsManger.checkToken on an io
 * thread, and on errCode "0" they update the item in place and redraw.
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
import com.android.sensu.medical.activity.LoginActivity;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ArticleRep;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InformationAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArticleRep mArticleRep;
    /**
     * Mode flag, compared only against "0". It must not be null, because equals is called on it
     * while binding and in the callbacks.
     */
    private String mFrom;

    public InformationAdapter(Context context, String from) {
        mContext = context;
        mFrom = from;
    }

    /**
     * The first call stores the object itself, and later calls append only data.items from the new
     * response, so the other fields of the first response stay. For example, two pages of 10 items
     * give 20 rows.
     */
    public void setArticleRep(ArticleRep articleRep) {
        if (mArticleRep == null)
            mArticleRep = articleRep;
        else
            mArticleRep.data.items.addAll(articleRep.data.items);
        notifyDataSetChanged();
    }

    /**
     * Empties the items in place without a redraw. mArticleRep stays set, so the next
     * setArticleRep appends to the emptied list rather than replacing it.
     */
    public void clear() {
        if (mArticleRep != null)
            mArticleRep.data.items.clear();
    }

    public ArticleRep getArticleRep() {
        if (mArticleRep != null)
            return mArticleRep;
        else
            return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.information_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder viewHolder = (ChildViewHolder) holder;

        final ArticleRep.ArticleItem articleItem = mArticleRep.data.items.get(position);
        viewHolder.mTitle.setText(articleItem.title);
        viewHolder.mContent.setText(articleItem.mAbstract);
        // The counts are strings and are set directly as text, so they must be non-null.
        viewHolder.mReviewCount.setText(articleItem.comment_count);
        viewHolder.mPriseCount.setText(articleItem.like_count);
        // is_count "1" marks the article as liked by this user and drives the like label's
        // selected look.
        viewHolder.mPriseCount.setSelected(articleItem.is_count.equals("1"));
        // In mode "0" the collect icon follows is_like; in any other mode every row is drawn as
        // collected.
        if (mFrom.equals("0")) {
            viewHolder.mCollect.setSelected(articleItem.is_like.equals("1"));
        } else {
            viewHolder.mCollect.setSelected(true);
        }

        ImageUtils.loadImageView(mContext, articleItem.photo, viewHolder.mImage);

        viewHolder.mCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps from guests go to the login screen instead of the server, sliding in from
                // the bottom.
                if (UserManager.isUserLogin()) {
                    collect(articleItem);
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
            }
        });
        // The comment count opens the same detail screen, with the same "article_id" extra, as
        // tapping the whole row.
        viewHolder.mReviewCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, InformationDetailActivity.class).putExtra("article_id", articleItem.id));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
        viewHolder.mPriseCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.isUserLogin()) {
                    prise(articleItem);
                } else {
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    ((Activity) mContext).overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
            }
        });
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, InformationDetailActivity.class).putExtra("article_id", articleItem.id));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArticleRep == null ? 0 : mArticleRep.data.items.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        ImageView mImage;
        TextView mTitle;
        TextView mContent;
        ImageView mCollect;
        TextView mPriseCount;
        TextView mReviewCount;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item);
            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.title);
            mContent = itemView.findViewById(R.id.content);
            mPriseCount = itemView.findViewById(R.id.prise_count);
            mReviewCount = itemView.findViewById(R.id.review_count);
            mCollect = itemView.findViewById(R.id.collect);
        }
    }

    /**
     * Toggles the like on one article with the server and mirrors the result locally. Local state
     * changes only after a reply with errCode "0", and the same item object is changed in place,
     * so the redraw picks it up.
     */
    private void prise(final ArticleRep.ArticleItem articleItem) {
        final Map<String, Object> map = new HashMap<>();
        map.put("article_id", articleItem.id);
        // The API call is made inside the callback handed to ParamsManger.checkToken, not
        // directly.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                // Runs the request on Schedulers.io and delivers the result on the main thread, so
                // onNext can update views and the adapter.
                ApiManager.getApiService().articlePrise(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                PromptUtils.showToast(e.toString());
                            }

                            @Override
                            public void onNext(BaseRep baseRep) {
                                // The server message is shown whether or not the call succeeded.
                                PromptUtils.showToast(baseRep.errMsg);
                                if (baseRep.errCode.equals("0")) {
                                    // Unliking subtracts one but never goes below zero: "5"
                                    // becomes "4" and "0" stays "0". Liking adds one, so "5"
                                    // becomes "6".
                                    if (articleItem.is_count.equals("1")) {
                                        articleItem.is_count = "0";
                                        if (Integer.parseInt(articleItem.like_count) < 1)
                                            articleItem.like_count = "0";
                                        else
                                            articleItem.like_count = String.valueOf(Integer.parseInt(articleItem.like_count) - 1);
                                    } else {
                                        articleItem.is_count = "1";
                                        articleItem.like_count = String.valueOf(Integer.parseInt(articleItem.like_count) + 1);
                                    }
                                    // Outside mode "0", watchers get the article id with its new
                                    // is_count and like_count under FRESH_ARTICLE_PRISE.
                                    if (!mFrom.equals("0")) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("id", articleItem.id);
                                        map.put("is_count", articleItem.is_count);
                                        map.put("like_count", articleItem.like_count);
                                        WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_ARTICLE_PRISE, map);
                                    }
                                    // The outer adapter is named explicitly because plain this
                                    // here refers to the anonymous Subscriber.
                                    InformationAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Toggles the collect state of one article with the server. As with likes, local state changes
     * only after errCode "0".
     */
    private void collect(final ArticleRep.ArticleItem articleItem) {
        final Map<String, Object> map = new HashMap<>();
        map.put("article_id", articleItem.id);
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().articleCollect(UserManager.getHeadAccessToken(), map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                PromptUtils.showToast(e.toString());
                            }

                            @Override
                            public void onNext(BaseRep baseRep) {
                                PromptUtils.showToast(baseRep.errMsg);
                                if (baseRep.errCode.equals("0")) {
                                    // In mode "0" the call flips is_like between "1" and "0".
                                    if (mFrom.equals("0")) {
                                        if (articleItem.is_like.equals("1"))
                                            articleItem.is_like = "0";
                                        else
                                            articleItem.is_like = "1";
                                    } else {
                                        // Outside mode "0" every row is shown as collected, so a
                                        // successful call is treated as an uncollect: the item is
                                        // dropped from the list and watchers receive is_like "0"
                                        // for its id.
                                        mArticleRep.data.items.remove(articleItem);
                                        Map<String, String> map = new HashMap<>();
                                        map.put("id", articleItem.id);
                                        map.put("is_like","0");
                                        WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_ARTICLE_COLLECT, map);
                                    }
                                    InformationAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });
    }
}
