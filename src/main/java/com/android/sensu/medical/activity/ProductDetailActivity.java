/*
 * Shows one product's detail screen. On creation it reads the product id from the launching
 * intent, builds five pager pages (four web pages and a review list) and requests the product
 * detail. A successful detail response triggers the review request, fills the banner, price, name,
 * markers and web pages, and is stored for later actions. Two tab rows, one in the scrolling
 * content and one pinned under the title bar, mirror each other's selection and both drive and
 * follow the pager. Booking, favourite toggling and the customer-service chat read the stored
 * response, so they rely on the detail request having succeeded.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.UdeskSDKManager;
import cn.udesk.model.ProductMessage;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.bar.StatusBarUtil;
import com.android.sensu.medical.image.GlideImageLoader;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.ProductDetailRep;
import com.android.sensu.medical.response.ProductReviewRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.ProductCommentView;
import com.android.sensu.medical.view.ProductMarkersView;
import com.android.sensu.medical.view.pop.DateTimeChoosePop;
import com.android.sensu.medical.view.pop.ShareInformationPop;
import com.android.sensu.medical.widget.CustomScrollView;
import com.android.sensu.medical.widget.CustomViewPager1;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the product id. It is read in initViews and forwarded to
     * InputInfoActivity when booking.
     */
    public static final String PRODUCT_ID = "product_id";
    /**
     * Extra key under which the whole detail response is handed to InputInfoActivity.
     */
    public static final String PRODUCT_DETAIL = "product_detail";

    private RelativeLayout mTitleLayout;
    private FrameLayout mTitlePicLayout;
    private LinearLayout mTopView;
    private CustomScrollView mScrollView;
    private Banner mBanner;
    private DateTimeChoosePop mDateTimeChoosePop;
    /**
     * Last accepted detail response. It stays null until getProductDetail receives errCode "0".
     * Booking returns early while it is null, and productCollect flips its is_like field in place.
     */
    private ProductDetailRep mProductDetailRep;
    private ShareInformationPop mShareInformationPop;


    private ProductCommentView mProductCommentView;

    private CustomViewPager1 mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Product id from the launch intent. It is sent as "id" in the detail and review requests and
     * as "goods_id" in the favourite request.
     */
    private String mProductId;

    /**
     * Pager pages in tab order: detail, journey, cost, notice, comments. The index in this list is
     * the pager position used by onPageSelected and onClick.
     */
    private List<View> mViewList = new ArrayList<>();

    private View mProductDetailView;

    private View mProductJourneyView;

    private View mProductCostView;

    private View mProductNoticeView;

    /**
     * Reports the outcome of a share through long toasts. The error case appends the throwable's
     * message to its text.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ProductDetailActivity.this, "\u6210\u529f\u4e86", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ProductDetailActivity.this, "\u5931\u8d25" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ProductDetailActivity.this, "\u53d6\u6d88\u4e86", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        // Adds this screen to ActivityManager's order list before any views are built.
        ActivityManager.getInstance().addOrderActivity(this);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Runs after setContentView, since initViews looks up views in the inflated layout and
        // ends by starting the detail request.
        initViews();
    }

    /**
     * Builds the pager from mViewList before setting its current item. The first tab pair is
     * selected by hand because setCurrentItem(0) on a new pager already at position 0 does not
     * report a page change.
     */
    private void initViews() {
        mProductId = getIntent().getStringExtra(PRODUCT_ID);
        initViewList();
        mViewPager = (CustomViewPager1) findViewById(R.id.content_pager);
        mViewPagerAdapter = new ViewPagerAdapter(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Gives the adapter the page count, which is 5 with the list built by initViewList.
        mViewPagerAdapter.setShowPageCount(mViewList.size());
        mViewPager.setCurrentItem(0);

        resetItem();
        findViewById(R.id.xiangxi_jieshao).setSelected(true);
        findViewById(R.id.title_jieshao).setSelected(true);

        mBanner = (Banner) findViewById(R.id.banner);


        mTopView = (LinearLayout) findViewById(R.id.top_view);
        mScrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mTitlePicLayout = (FrameLayout) findViewById(R.id.title_pic_layout);
        //获取控件的高度，此时控件并不一定渲染出来了
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measuring with an UNSPECIFIED spec of size 0 gives each view its unconstrained natural
        // height. That makes getMeasuredHeight usable in the scroll listener before the first
        // layout pass.
        mTopView.measure(w, h);
        mTitleLayout.measure(w, h);
        mTitlePicLayout.measure(w, h);
        // For example, if the top section measures 900 px and the title bar 150 px, the pinned tab
        // row appears from scroll offset 750 onward and hides again below it.
        mScrollView.setOnScrollListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {

                // Show the floating tab bar once the top section has scrolled under the title bar
                if (y >= mTopView.getMeasuredHeight() - mTitleLayout.getMeasuredHeight()) {
                    findViewById(R.id.title_tab).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.title_tab).setVisibility(View.GONE);
                }
            }
        });


        findViewById(R.id.xiangxi_jieshao).setOnClickListener(this);
        findViewById(R.id.xingcheng_jieshao).setOnClickListener(this);
        findViewById(R.id.need_money).setOnClickListener(this);
        findViewById(R.id.book_notice).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);

        findViewById(R.id.title_jieshao).setOnClickListener(this);
        findViewById(R.id.title_xingcheng).setOnClickListener(this);
        findViewById(R.id.title_money).setOnClickListener(this);
        findViewById(R.id.title_notice).setOnClickListener(this);
        findViewById(R.id.title_comment).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.make_appoint).setOnClickListener(this);
        findViewById(R.id.online_kefu).setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);

        // Keeps both tab rows in step when the user swipes between pages. Positions 0 to 4 select
        // the same tab pairs that onClick uses for those positions.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    resetItem();
                    findViewById(R.id.xiangxi_jieshao).setSelected(true);
                    findViewById(R.id.title_jieshao).setSelected(true);
                } else if (position == 1) {
                    resetItem();
                    findViewById(R.id.xingcheng_jieshao).setSelected(true);
                    findViewById(R.id.title_xingcheng).setSelected(true);
                } else if (position == 2) {
                    resetItem();
                    findViewById(R.id.need_money).setSelected(true);
                    findViewById(R.id.title_money).setSelected(true);
                } else if (position == 3) {
                    resetItem();
                    findViewById(R.id.book_notice).setSelected(true);
                    findViewById(R.id.title_notice).setSelected(true);
                } else if (position == 4) {
                    resetItem();
                    findViewById(R.id.comment).setSelected(true);
                    findViewById(R.id.title_comment).setSelected(true);
                }
            }


            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });

        getProductDetail();
    }

    /**
     * Clears the selected state on all ten tab views. Every caller then selects one matching pair,
     * so only one tab per row is highlighted.
     */
    private void resetItem() {
        findViewById(R.id.xiangxi_jieshao).setSelected(false);
        findViewById(R.id.xingcheng_jieshao).setSelected(false);
        findViewById(R.id.need_money).setSelected(false);
        findViewById(R.id.book_notice).setSelected(false);
        findViewById(R.id.comment).setSelected(false);

        findViewById(R.id.title_jieshao).setSelected(false);
        findViewById(R.id.title_xingcheng).setSelected(false);
        findViewById(R.id.title_money).setSelected(false);
        findViewById(R.id.title_notice).setSelected(false);
        findViewById(R.id.title_comment).setSelected(false);

    }

    /**
     * All four web pages inflate the same layout, and each is later reached through its own
     * web_view child. Views are inflated without a parent so the pager adapter can attach them.
     * The add order fixes each page's pager position.
     */
    private void initViewList() {
        mProductDetailView = LayoutInflater.from(this).inflate(R.layout.product_web_view, null);
        mProductJourneyView = LayoutInflater.from(this).inflate(R.layout.product_web_view, null);
        mProductCostView = LayoutInflater.from(this).inflate(R.layout.product_web_view, null);
        mProductNoticeView = LayoutInflater.from(this).inflate(R.layout.product_web_view, null);

        mProductCommentView = (ProductCommentView) LayoutInflater.from(this).inflate(R.layout.product_comment_view, null);
        mViewList.add(mProductDetailView);
        mViewList.add(mProductJourneyView);
        mViewList.add(mProductCostView);
        mViewList.add(mProductNoticeView);
        mViewList.add(mProductCommentView);
    }


    @Override
    public void onClick(View v) {
        // Each tab case selects its pair before moving the pager. When the page actually changes,
        // onPageSelected then selects the same pair again.
        switch (v.getId()) {
            case R.id.xiangxi_jieshao:
            case R.id.title_jieshao:
                resetItem();
                findViewById(R.id.xiangxi_jieshao).setSelected(true);
                findViewById(R.id.title_jieshao).setSelected(true);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.xingcheng_jieshao:
            case R.id.title_xingcheng:
                resetItem();
                findViewById(R.id.xingcheng_jieshao).setSelected(true);
                findViewById(R.id.title_xingcheng).setSelected(true);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.need_money:
            case R.id.title_money:
                resetItem();
                findViewById(R.id.need_money).setSelected(true);
                findViewById(R.id.title_money).setSelected(true);
                mViewPager.setCurrentItem(2);
                break;

            case R.id.book_notice:
            case R.id.title_notice:
                resetItem();
                findViewById(R.id.book_notice).setSelected(true);
                findViewById(R.id.title_notice).setSelected(true);
                mViewPager.setCurrentItem(3);
                break;
            case R.id.comment:
            case R.id.title_comment:
                resetItem();
                findViewById(R.id.comment).setSelected(true);
                findViewById(R.id.title_comment).setSelected(true);
                mViewPager.setCurrentItem(4);
                break;

            case R.id.back:
                finish();
                break;


            case R.id.make_appoint:
                // Booking needs the detail response, so taps before a successful detail request do
                // nothing.
                if (mProductDetailRep == null) {
                    return;
                }
                startActivity(new Intent(this, InputInfoActivity.class).putExtra(PRODUCT_ID, mProductId).putExtra(PRODUCT_DETAIL, mProductDetailRep));
                // Slides the booking screen in from the right while this screen stays still.
                overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                break;

            case R.id.online_kefu:
                initUdesk();
                break;

            case R.id.collect:
                // Toggling a favourite requires a login. Without one, the tap only opens
                // LoginActivity and is not repeated afterwards.
                if (UserManager.isUserLogin()) {
                    productCollect();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the product id with the access token. The request runs on the io scheduler and its
     * callbacks run on the main thread, so onNext can update views directly.
     */
    private void getProductDetail() {
        Map map = new HashMap();
        map.put("id", mProductId);

        ApiManager.getApiService().productDetail(UserManager.getHeadAccessToken(), map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductDetailRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(ProductDetailRep productDetailRep) {
                        // Only errCode "0" counts as success. Any other code shows the server
                        // message and leaves mProductDetailRep and the page contents unchanged.
                        if (!productDetailRep.errCode.equals("0")) {
                            PromptUtils.showToast(productDetailRep.errMsg);
                            return;
                        }
                        // Reviews are fetched only after a successful detail response. Their
                        // result reaches the comment page on its own, independent of the rest of
                        // this handler.
                        getProductReview();
                        // Stored before initBanner, which reads the photo list from this field.
                        mProductDetailRep = productDetailRep;
                        initBanner();
                        ((TextView) findViewById(R.id.sale_price)).setText("¥" + productDetailRep.data.sale_price);
                        ((TextView) findViewById(R.id.name)).setText(productDetailRep.data.name);
                        // An is_like of "1" marks the product as a favourite and selects the
                        // collect button. productCollect later flips both together.
                        findViewById(R.id.collect).setSelected(productDetailRep.data.is_like.equals("1"));

                        ((ProductMarkersView) findViewById(R.id.product_marker_view)).setMarkers(productDetailRep.data.selling_point.split(","));
                        ((TextView) findViewById(R.id.store_user_name)).setText(productDetailRep.data.store_user_name);
                        ((WebView) mProductDetailView.findViewById(R.id.web_view)).loadUrl(productDetailRep.data.details);
                        ((WebView) mProductCostView.findViewById(R.id.web_view)).loadUrl(productDetailRep.data.cost);
                        ((WebView) mProductNoticeView.findViewById(R.id.web_view)).loadUrl(productDetailRep.data.notice);
                        ((WebView) mProductJourneyView.findViewById(R.id.web_view)).loadUrl(productDetailRep.data.route);

                    }
                });


    }


    /**
     * Configures the banner with the response's photos, Glide loading and auto-play every 4000 ms.
     * start() comes last so that it applies all the settings above. Banner clicks are handled by
     * an empty listener, so they do nothing.
     */
    private void initBanner() {
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setImages(mProductDetailRep.data.photos);
        mBanner.isAutoPlay(true);
        mBanner.setDelayTime(4000);
        mBanner.setIndicatorGravity(7);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

            }
        });
        mBanner.start();

    }


    /**
     * Requests the first page of up to ten reviews without an access token. Network errors and
     * non-zero codes are ignored, so the comment page keeps whatever it showed before.
     */
    public void getProductReview() {
        Map map = new HashMap();
        map.put("id", mProductId);
        map.put("count", 10);
        map.put("page", 1);

        ApiManager.getApiService().productReview(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductReviewRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ProductReviewRep rep) {
                        if (!rep.errCode.equals("0")) {
                            return;
                        }
                        mProductCommentView.setProductReview(rep);

                    }
                });


    }


    /**
     * Asks the server to toggle the favourite state and always shows the returned message. Only on
     * errCode "0" with a loaded detail does it flip the local flag. For example, is_like "0"
     * becomes "1" and selects the button, so repeated successful taps alternate.
     */
    private void productCollect() {
        Map map = new HashMap();
        map.put("goods_id", mProductId);
        ApiManager.getApiService().productCollect(UserManager.getHeadAccessToken(),map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseRep>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        PromptUtils.showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onNext(BaseRep baseRep) {
                        PromptUtils.showToast(baseRep.errMsg);
                        // If the detail has not loaded yet, the request is still sent but the
                        // local flag and button stay as they are.
                        if (baseRep.errCode.equals("0") && mProductDetailRep != null) {
                            if(mProductDetailRep.data.is_like.equals("1")){
                                mProductDetailRep.data.is_like="0";
                                findViewById(R.id.collect).setSelected(false);
                            }else{
                                mProductDetailRep.data.is_like="1";
                                findViewById(R.id.collect).setSelected(true);
                            }
                        }
                    }
                });
    }


    /**
     * Plays the slide-out-right exit animation. overridePendingTransition must follow
     * super.finish() directly to apply to this close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }





    /**
     * Builds the product card shown in the chat from the main photo, the name and the details URL.
     */
    private ProductMessage createProduct() {
        ProductMessage productMessage = new ProductMessage();
        productMessage.setImgUrl(mProductDetailRep.data.photo);
        productMessage.setName(mProductDetailRep.data.name);
        productMessage.setUrl(mProductDetailRep.data.details);
        return productMessage;
    }

    /**
     * Fetches uuid, sign and timestamp from the server and initialises the chat SDK with them
     * first. It then sets the customer's id and name and the product card, and opens a chat with
     * the store's euid. A failed request is ignored, so the tap has no visible effect.
     */
    private void initUdesk() {
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), new HashMap())
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep rep) {
                        UdeskSDKManager.getInstance().init(ProductDetailActivity.this, rep.data.uuid, rep.data.sign, rep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().setProductMessage(createProduct());
                        UdeskSDKManager.getInstance().entryChat(ProductDetailActivity.this, mProductDetailRep.data.euid);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }
}
