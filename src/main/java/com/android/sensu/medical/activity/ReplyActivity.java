/*
 * Shows one comment with its replies and lets the user post a new reply to it. The comment arrives
 * as a serialized extra in the starting intent. initViews hands it to a ReplyAdapter list and sets
 * the title from its child replies. Tapping send posts the typed text with the comment's
 * article_id and id. On success the reply is built locally from the signed-in user's profile and
 * the comment's author, then inserted at the top of the same child list, so the screen updates
 * without reloading.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ReplyAdapter;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ArticleReviewRep;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.InputMethodUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.EmptyLayout;

import java.util.HashMap;
import java.util.Map;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller must put a serializable
     * ArticleReviewRep.ArticleReviewItem; initViews reads its child list straight away.
     */
    public static final String ARTICLE_REVIEW_ITEM = "article_review_item";

    private EmptyLayout mEmptyLayout;
    private ReplyAdapter mReplyAdapter;

    private EditText mReviewEdit;
    private TextView mReviewSend;
    /**
     * The comment being replied to. Its child list is the reply list given to the adapter, and it
     * is changed in place when a reply is posted.
     */
    private ArticleReviewRep.ArticleReviewItem mArticleReviewItem;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        if (mTitleView != null) {
            mTitleView.setTitle("评论");
        }
        initViews();
    }

    private void initViews() {
        mArticleReviewItem = (ArticleReviewRep.ArticleReviewItem) getIntent().getSerializableExtra(ARTICLE_REVIEW_ITEM);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        mReviewEdit = (EditText) findViewById(R.id.review_edit);
        // Loading is shown and then hidden later in this same method, because all data comes from
        // the intent and nothing is fetched.
        mEmptyLayout.showLoading();
        mReviewSend = (TextView) findViewById(R.id.review_send);
        mReviewEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            // The send button's selected state tracks whether the box has text. It only changes
            // the look; the click listener stays active while the box is empty.
            @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mReviewSend.setSelected(false);
                } else {
                    mReviewSend.setSelected(true);
                }
            }

            @Override public void afterTextChanged(final Editable s) {

            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.reply_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mReplyAdapter = new ReplyAdapter(this));
        mReplyAdapter.setArticleReviewItem(mArticleReviewItem);

        mEmptyLayout.hide();

        // Title is the number of child replies followed by a fixed suffix; for example, 4 children
        // give "4" plus the suffix.
        mTitleView.setTitle(mArticleReviewItem.child.size() + "条评论");

        mReviewSend.setOnClickListener(this);
    }

    @Override public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.review_send:
                // Text is passed as typed; an empty box is not filtered here and goes out as an
                // empty comment.
                articleComment(mReviewEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Sends the comment's article_id as article_id and its own id as comment_id. comment is final
     * so the success callback can reuse it to build the local reply.
     */
    private void articleComment(final String comment) {
        final Map<String, Object> params = new HashMap<>();
        params.put("article_id", mArticleReviewItem.article_id);
        params.put("comment_id", mArticleReviewItem.id);
        params.put("comment", comment);

        // The request is issued only from inside the checkToken callback, and the access token
        // header is read there, at call time.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override public void onCheckTokenApi() {
                ApiManager.getApiService().articleComment(UserManager.getHeadAccessToken(), params)
                        .compose(new RxTransformer<>())
                        .subscribe(new ApiSubscriber<BaseRep>() {
                            @Override public void onSuccess(final BaseRep baseRep) {
                                PromptUtils.showToast(baseRep.errMsg);

                                InputMethodUtils.hideSoftInput(ReplyActivity.this);
                                // Clearing the box also fires the text watcher, which deselects
                                // the send button.
                                mReviewEdit.setText("");
                                // from_ fields come from the signed-in user via UserManager; to_
                                // fields come from the author of the comment being replied to.
                                ArticleReviewRep.ArticleReviewChild articleReviewChild = new ArticleReviewRep.ArticleReviewChild();
                                articleReviewChild.article_id = mArticleReviewItem.article_id;
                                articleReviewChild.comment = comment;
                                articleReviewChild.from_avatar = UserManager.getAvatar();
                                articleReviewChild.from_nickname = UserManager.getNickName();
                                articleReviewChild.from_phone = UserManager.getUserName();
                                articleReviewChild.from_uid = UserManager.getUserId();
                                articleReviewChild.to_avatar = mArticleReviewItem.from_avatar;
                                articleReviewChild.to_nickname = mArticleReviewItem.from_nickname;
                                articleReviewChild.to_uid = mArticleReviewItem.from_uid;
                                // created_at is whole seconds as a string; for example, 5999 ms
                                // gives "5".
                                articleReviewChild.created_at = String.valueOf(System.currentTimeMillis() / 1000);
                                articleReviewChild.comment_pid = "";

                                // Index 0 puts the new reply first. This is the list handed to the
                                // adapter in initViews, so notifyDataSetChanged shows the reply
                                // without a refetch.
                                mArticleReviewItem.child.add(0, articleReviewChild);
                                mReplyAdapter.notifyDataSetChanged();
                                // Here the count comes from the adapter minus one rather than from
                                // child.size(); for example, an adapter count of 5 shows 4.
                                mTitleView.setTitle(mReplyAdapter.getItemCount() - 1 + "条评论");
                            }

                            // On failure nothing changes: the text stays in the box and no reply
                            // is added.
                            @Override public void onFailed(final Throwable e) {

                            }
                        });
            }
        });
    }

    /**
     * Plays out_right as this screen leaves, with no enter animation (0) for the screen beneath.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }
}
