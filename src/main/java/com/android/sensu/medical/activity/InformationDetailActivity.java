/*
 * Shows one article by reading its id from the launching intent and requesting the article detail.
 * On a success code it fills the title, time, counters and WebView, then loads the first page of
 * reviews into a ReviewAdapter. The review button opens a ReviewInformationPop whose text is
 * posted as a comment once ParamsManger.checkToken calls back; on success the new comment is built
 * locally and appended to the adapter. The share icon opens a ShareInformationPop that sends a web
 * link through the Umeng ShareAction. mArticleDetailRep ties these together: sharing does nothing
 * until a successful detail response has stored it.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ReviewAdapter;
import com.android.sensu.medical.control.SoftReferenceHandler;
import com.android.sensu.medical.manager.CustomLinearLayoutManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.ArticleDetailRep;
import com.android.sensu.medical.response.ArticleReviewRep;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.utils.DateFormatUtils;
import com.android.sensu.medical.utils.InputMethodUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.OnTokenApiListener;
import com.android.sensu.medical.utils.client.ParamsManger;
import com.android.sensu.medical.view.EmptyLayout;
import com.android.sensu.medical.view.pop.ReviewInformationPop;
import com.android.sensu.medical.view.pop.ShareInformationPop;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InformationDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers must pass the article id; initViews reads it before any
     * request is made.
     */
    public static final String ARTICLE_ID = "article_id";
    /**
     * Used by the detail, review and comment requests and appended to the shared link, so all of
     * them refer to the same article.
     */
    private String mArticleId;
    private WebView mWebView;
    /**
     * Replaced by a new popup on every review click; the comment callback dismisses whichever
     * instance is current.
     */
    private ReviewInformationPop mReviewInformationPop;
    private ShareInformationPop mShareInformationPop;
    private SoftReferenceHandler mSoftReferenceHandler;
    private ReviewAdapter mReviewAdapter;
    /**
     * Set only when the detail response has errCode "0"; the share click checks it and reads its
     * title for the shared link.
     */
    private ArticleDetailRep mArticleDetailRep;
    private EmptyLayout mEmptyLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);

        // The share action is attached only when the base activity provides a title view; without
        // one, the screen has no way to share.
        if (mTitleView != null) {
            mTitleView.setTitle("");
            mTitleView.setSubImg(R.drawable.share_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share click is ignored until the detail request has succeeded, because
                    // the share callbacks below read mArticleDetailRep.data.title.
                    if (mArticleDetailRep == null) {
                        return;
                    }
                    mShareInformationPop = new ShareInformationPop(InformationDetailActivity.this, new ShareInformationPop.OnShareListener() {
                        @Override
                        public void onWxFriendShare() {
                            // The link ends with mArticleId, so the page the recipient opens is
                            // chosen by the same id the detail request used.
                            UMWeb web = new UMWeb("http://articles.example/mobiles/article/detail?from=index1&like_count=0&comment_count=0&is_like=&is_count=&article_id=" + mArticleId);
                            web.setTitle(mArticleDetailRep.data.title);//标题
                            web.setThumb(new UMImage(InformationDetailActivity.this, R.drawable.icon));  //缩略图
                            web.setDescription("向您推荐一篇好文章");//描述
                            new ShareAction(InformationDetailActivity.this).withMedia(web)
                                    .setPlatform(SHARE_MEDIA.WEIXIN)
                                    .setCallback(shareListener).share();
                            // The popup is dismissed right after share() is started, so the result
                            // arrives later through shareListener.
                            mShareInformationPop.dismiss();
                        }

                        @Override
                        public void onWxCommentShare() {
                            // Builds the same link, title, thumbnail and description as the
                            // callback above and sends it to SHARE_MEDIA.WEIXIN through the same
                            // shareListener.
                            UMWeb web = new UMWeb("http://articles.example/mobiles/article/detail?from=index1&like_count=0&comment_count=0&is_like=&is_count=&article_id=" + mArticleId);
                            web.setTitle(mArticleDetailRep.data.title);//标题
                            web.setThumb(new UMImage(InformationDetailActivity.this, R.drawable.icon));  //缩略图
                            web.setDescription("向您推荐一篇好文章");//描述
                            new ShareAction(InformationDetailActivity.this).withMedia(web)
                                    .setPlatform(SHARE_MEDIA.WEIXIN)
                                    .setCallback(shareListener).share();
                            mShareInformationPop.dismiss();
                        }

                        // Has an empty body, so choosing this option changes nothing and leaves
                        // the popup open.
                        @Override
                        public void onCopyLink() {
                        }
                    });
                    // The popup is anchored to the window's decor view at the bottom with no
                    // offset, so it shows at the bottom of the screen.
                    mShareInformationPop.showAtLocation(InformationDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                }
            });
        }

        initViews();
    }

    private void initViews() {
        // If the extra is missing, getStringExtra returns null, and every request then sends a
        // null article_id.
        mArticleId = getIntent().getStringExtra(ARTICLE_ID);
        mEmptyLayout = (EmptyLayout) findViewById(R.id.empty_layout);
        // The loading state is hidden once the detail request fails or gets a response.
        mEmptyLayout.showLoading();
        mWebView = (WebView) findViewById(R.id.web_view);
        mSoftReferenceHandler = new SoftReferenceHandler();
        RecyclerView reviewRecycle = (RecyclerView) findViewById(R.id.review_recycle);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        // The review list is placed in the page layout, and its manager is told not to scroll so
        // the list does not scroll on its own.
        linearLayoutManager.setScrollEnabled(false);
        reviewRecycle.setLayoutManager(linearLayoutManager);
        reviewRecycle.setAdapter(mReviewAdapter = new ReviewAdapter(this));
        // Only the view with id review is wired to onClick, so the switch below handles that
        // single id.
        findViewById(R.id.review).setOnClickListener(this);
        // Starts the request chain; reviews are not requested here but only after the detail call
        // succeeds.
        getArticleDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.review:
                // The popup passes the entered text back through onArticleComment, which forwards
                // it to articleComment.
                mReviewInformationPop = new ReviewInformationPop(InformationDetailActivity.this, new ReviewInformationPop.OnArticleCommentListener() {
                    @Override
                    public void onArticleComment(String comment) {
                        articleComment(comment);
                    }
                });
                mReviewInformationPop.showAtLocation(InformationDetailActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // The keyboard request goes through mSoftReferenceHandler instead of running
                // inline, so it happens after showAtLocation has returned and the popup's content
                // is in place.
                mSoftReferenceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Looks up review_edit inside the popup's content view, because the edit
                        // field belongs to the popup and not to the activity layout.
                        View reviewEdit = mReviewInformationPop.getContentView().findViewById(R.id.review_edit);
                        InputMethodUtils.showSoftInput(reviewEdit);
                    }
                }, 0);
                break;
        }
    }

    private void getArticleDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("article_id", mArticleId);
        // The request runs on the io scheduler and its results are delivered on the main thread,
        // which allows onNext and onError to touch views directly.
        ApiManager.getApiService().articleDetail(UserManager.getHeadAccessToken(), map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArticleDetailRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only hides the loading view; the counters, title and
                        // WebView keep their layout defaults, and the share click stays inactive.
                        mEmptyLayout.hide();
                    }

                    @Override
                    public void onNext(ArticleDetailRep articleDetailRep) {
                        // errCode "0" means success; any other code hides the loading view and
                        // mArticleDetailRep stays unset.
                        if (!articleDetailRep.errCode.equals("0")) {
                            mEmptyLayout.hide();
                            return;
                        }
                        // Stored before any view is updated, so the share guard is lifted as soon
                        // as this response has been accepted.
                        mArticleDetailRep = articleDetailRep;
                        mEmptyLayout.hide();
                        // The reviews are requested only here, so a failed detail request also
                        // means no reviews are shown.
                        getArticleReview();
                        ((TextView) findViewById(R.id.review_num)).setText(articleDetailRep.data.comment_count);
                        ((TextView) findViewById(R.id.prise_num)).setText(articleDetailRep.data.like_count);
                        ((TextView) findViewById(R.id.prise_num)).setSelected(articleDetailRep.data.is_count.equals("1"));
                        // Both flags count as selected only for the exact string "1"; any other
                        // value, such as "0", leaves the view unselected.
                        findViewById(R.id.collect).setSelected(articleDetailRep.data.is_like.equals("1"));
                        ((TextView) findViewById(R.id.title)).setText(articleDetailRep.data.title);
                        ((TextView) findViewById(R.id.time)).setText(DateFormatUtils.getDateToSimpleString("yyyy-MM-dd HH:mm", articleDetailRep.data.created_at));
                        // The details field is handed to loadUrl as given, so it is expected to be
                        // a URL and not HTML text.
                        mWebView.loadUrl(articleDetailRep.data.details);
                    }
                });
    }

    private void getArticleReview() {
        Map<String, Object> map = new HashMap<>();
        // Asks for page 1 with up to 10 items; no later page is ever requested from this screen.
        map.put("page", 1);
        map.put("count", 10);
        map.put("article_id", mArticleId);
        ApiManager.getApiService().articleReview(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArticleReviewRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ArticleReviewRep articleReviewRep) {
                        // A non-success code is dropped silently, and so is onError, which leaves
                        // the review count label and the adapter untouched.
                        if (!articleReviewRep.errCode.equals("0")) {
                            return;
                        }
                        ((TextView) findViewById(R.id.review_count)).setText("评论" + articleReviewRep.data.items.size() + "条");
                        mReviewAdapter.setArticleReviewRep(articleReviewRep);
                    }
                });
    }

    private void articleComment(final String comment) {
        // comment_id is sent as an empty string, which makes this a comment on the article and not
        // a reply to another comment.
        final Map map = new HashMap();
        map.put("article_id", mArticleId);
        map.put("comment_id", "");
        map.put("comment", comment);
        // The request is built and sent only inside onCheckTokenApi, so the access token header is
        // read after checkToken has run.
        ParamsManger.checkToken(new OnTokenApiListener() {
            @Override
            public void onCheckTokenApi() {
                ApiManager.getApiService().articleComment(UserManager.getHeadAccessToken(), map).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseRep>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Network or parsing errors are shown as the exception's toString
                                // text, and the popup stays open with the entered text.
                                PromptUtils.showToast(e.toString());
                            }

                            @Override
                            public void onNext(BaseRep baseRep) {
                                // errMsg is shown for every response, whether it succeeded or
                                // failed; only errCode "0" goes on to dismiss the popup and add
                                // the item.
                                PromptUtils.showToast(baseRep.errMsg);
                                if (baseRep.errCode.equals("0")) {
                                    if (mReviewInformationPop != null) {
                                        mReviewInformationPop.dismiss();
                                    }
                                    // Builds the new comment on the client from the sent text and
                                    // the current user's data from UserManager, so the list
                                    // updates without fetching the reviews again.
                                    ArticleReviewRep.ArticleReviewItem item = new ArticleReviewRep.ArticleReviewItem();
                                    item.article_id = mArticleId;
                                    item.child = new ArrayList<>();
                                    item.comment = comment;
                                    // comment_pid "0" and the empty to_* fields mark the item as a
                                    // comment on the article and not a reply.
                                    item.comment_pid = "0";
                                    // Uses seconds, to match the server's created_at; for example
                                    // 1234567890123 ms divided by 1000 gives 1234567890.
                                    item.created_at = String.valueOf(System.currentTimeMillis() / 1000);
                                    item.from_avatar = UserManager.getAvatar();
                                    item.from_nickname = UserManager.getNickName();
                                    item.from_phone = UserManager.getUserName();
                                    item.from_uid = UserManager.getUserId();
                                    // The server's id for the new comment is not in BaseRep, so
                                    // the local item keeps an empty id.
                                    item.id = "";
                                    item.to_avatar = "";
                                    item.to_nickname = "";
                                    item.to_uid = "";
                                    // After the item is appended, the label is recomputed from
                                    // mReviewAdapter.getItemCount() instead of the earlier
                                    // response size.
                                    mReviewAdapter.setArticleReviewItem(item);
                                    ((TextView) findViewById(R.id.review_count)).setText("评论" + mReviewAdapter.getItemCount() + "条");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Created once with the activity and passed to every ShareAction, so all share results land in
     * these callbacks.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param share_media 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        /**
         * @descrption 分享成功的回调
         * @param share_media 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // Success, failure and cancel each show a long toast, while onStart does nothing.
            Toast.makeText(InformationDetailActivity.this, "成功了", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param share_media 平台类型
         * @param throwable 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The failure toast adds throwable.getMessage() after its fixed prefix.
            Toast.makeText(InformationDetailActivity.this, "失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param share_media 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            // Cancelling also shows a toast, so the user gets feedback for every outcome except
            // the start of sharing.
            Toast.makeText(InformationDetailActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

}
