/*
 * Shows one bookable medical-exam package whose id arrives as the goods_id intent extra. onCreate
 * sets up the collapsing header, then initViews builds five tab pages and the date strip and calls
 * initData, which requests the package detail and its bookable dates independently. The detail
 * response fills the header and the five web views and is kept in mProductDetailRep, which the
 * booking, share, collect and chat handlers read. The date response is de-duplicated, sorted and
 * stored in dates, and its first entry becomes the picked day mBookValue. Booking passes the id,
 * detail, dates and picked day to OrderPEActivity, and EventBus events close or refetch the
 * screen.
 */
package com.android.sensu.medical.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.magicwindow.Session;
import cn.magicwindow.mlink.annotation.MLinkRouter;
import cn.udesk.UdeskSDKManager;
import cn.udesk.model.ProductMessage;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.DateAdapter;
import com.android.sensu.medical.adapter.ViewPagerAdapter;
import com.android.sensu.medical.event.ClosePE;
import com.android.sensu.medical.event.NetworkStatus;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.ActivityManager;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BaseRep;
import com.android.sensu.medical.response.BookDate;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.response.PEBookDateRep;
import com.android.sensu.medical.response.PEDetailRep;
import com.android.sensu.medical.utils.NetworkUtils;
import com.android.sensu.medical.utils.NumFormatUtils;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.VUiKit;
import com.android.sensu.medical.utils.WindowUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.view.ProductMarkersView;
import com.android.sensu.medical.view.pop.ShareInformationPop;
import com.android.sensu.medical.widget.CustomWebView;
import com.android.sensu.medical.widget.GridSpacingItemDecoration;
import com.android.sensu.medical.widget.pickerview.date.MaterialCalendarDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Routed to by the link library annotation under the key as written; onResume and onPause at the
 * end of the class report to that library's Session.
 */
@MLinkRouter(keys = "mLink168xiaoyangys")
public class PEActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared with OrderPEActivity; goods_id carries the id as a String, which
     * initData parses to an int only when it sends requests.
     */
    public final static String PRODUCT_ID = "goods_id";
    public final static String PRODUCT_DETAIL = "product_detail";
    public final static String PRODUCT_BOOK_DATE = "product_book_date";
    public final static String PRODUCT_BOOK_DATE_LIST = "product_books";
    /**
     * getTopValidDate applies this limit to valid dates only: invalid ones are skipped and not
     * counted.
     */
    public final static int SHOW_BOOKABLE_DATE_LIMIT = 5; // 显示最近五个可预订日期

    private String mProductId;
    /**
     * Null until a detail response with errCode "0" arrives. Booking returns silently and sharing
     * shows a toast while it is null.
     */
    private PEDetailRep mProductDetailRep;

    /**
     * The five tab pages, in the same order as tabTitles; each holds one web view filled by
     * initViewData.
     */
    private View mProductDetailView;
    private View mProductJourneyView;
    private View mProductCostView;
    private View mProductNoticeView;
    private View mProductBookCancel;

    private List<View> mViewList = new ArrayList<>();

    private ShareInformationPop mShareInformationPop;

    private ImageView mBanner;

    // 体检日期
    private RecyclerView mRvTime;
    private TextView mTvBooked;
    private DateAdapter dateAdapter;

    /**
     * Sorted, de-duplicated dates from the last successful date response. It stays null until
     * then, which blocks booking and the calendar dialog, and the same list goes to the dialog and
     * to OrderPEActivity.
     */
    private ArrayList<BookDate> dates;
    /**
     * The picked day, written only by updatePickedDate from the strip, the calendar OK button or
     * the first date after loading.
     */
    private CalendarDay mBookValue;

    private Toolbar mToolbar;
    private TabLayout mTabLayout;

    private ConstraintLayout head_layout;
    /**
     * Built on first open with the dates current at that moment; a later date refetch does not
     * rebuild it.
     */
    private MaterialCalendarDialog mCalendarDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pe_detail);
        ActivityManager.getInstance().addOrderActivity(this);
        // Paired with the unregister in onDestroy; registration happens even if initViews later
        // returns early on a missing id.
        EventBus.getDefault().register(this);
        // Must run before initViews, which binds the mTabLayout found here to the pager.
        setHeader();
        initViews();
    }

    private void setHeader() {
        ImmersionBar.with(this).fitsSystemWindows(true).transparentStatusBar().init();
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        head_layout = (ConstraintLayout) findViewById(R.id.top_view);
        mTabLayout = (TabLayout) findViewById(R.id.toolbar_tab);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The int offset is divided by a double, so this is a fraction of the header
                // height; the 0.5 keeps the divisor nonzero. Example: height 400, offset -300
                // gives 300/400.5 ≈ 0.75 and shows the toolbar; offset -200 gives ≈ 0.50 and hides
                // it.
                float alpha = (float) Math.abs(i / (head_layout.getHeight() + 0.5));
                Log.d("asdf", "onOffsetChanged: " + alpha);
                mToolbar.setVisibility(alpha > 0.6f ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initViews() {
        mProductId = getIntent().getStringExtra(PRODUCT_ID);

        // On a missing id the method stops before the pager, click listeners and fetch are set up,
        // so the tabs stay empty and no button responds.
        if (TextUtils.isEmpty(mProductId)) {
            PromptUtils.showToast("参数错误");
            return;
        }
        initBookDateList();
        initViewList();
        ViewPager contentPager = (ViewPager) findViewById(R.id.content_pager);
        TabViewPagerAdapter adapter = new TabViewPagerAdapter(mViewList);
        contentPager.setAdapter(adapter);
        adapter.setShowPageCount(mViewList.size());
        contentPager.setCurrentItem(0);
        mTabLayout.setupWithViewPager(contentPager);
        // Custom tab views are set after setupWithViewPager because that call rebuilds the tabs
        // from the adapter's page titles.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        mBanner = (ImageView) findViewById(R.id.banner);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back2).setOnClickListener(this);
        findViewById(R.id.make_appoint).setOnClickListener(this);
        // 在线客服
        findViewById(R.id.online_kefu).setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);
        findViewById(R.id.collect2).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.share2).setOnClickListener(this);
        findViewById(R.id.tv_more_book_time).setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Both requests are posted 200 ms later. A null, empty or non-numeric id sends no
        // request. This also runs again on every NetworkStatus event, which refetches detail
        // and dates.
        VUiKit.postDelayed(200, () -> {
            int productId;
            try {
                productId = Integer.parseInt(mProductId);
            } catch (NumberFormatException e) {
                return;
            }
            // The two requests are independent, so their responses may arrive in either order;
            // each callback updates only its own fields and views.
            getProductDetail(productId);
            getProductBookDate(productId);
        });
    }

    private void initBookDateList() {
        mRvTime = (RecyclerView) findViewById(R.id.rv_times);
        mTvBooked = (TextView) findViewById(R.id.tv_book_time);
        dateAdapter = new DateAdapter(this);
        // A horizontal strip of date chips backed by dateAdapter.
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        mRvTime.setLayoutManager(gridLayoutManager);
        mRvTime.addItemDecoration(new GridSpacingItemDecoration(5, 10, false));
        mRvTime.setItemAnimator(new DefaultItemAnimator());
        mRvTime.setAdapter(dateAdapter);
        // A tapped chip goes through updatePickedDate, the same path as the calendar dialog, so
        // the highlight, label and mBookValue change together.
        dateAdapter.setOnItemClickListener((adapter, date) -> updatePickedDate(date.getCalendarDay()));
    }

    private void initViewList() {
        // Each page is its own instance of the same layout, inflated without a parent;
        // initViewData later looks up R.id.web_view inside each one.
        mProductDetailView = LayoutInflater.from(PEActivity.this).inflate(R.layout.pe_web_view, null);
        mProductJourneyView = LayoutInflater.from(PEActivity.this).inflate(R.layout.pe_web_view, null);
        mProductCostView = LayoutInflater.from(PEActivity.this).inflate(R.layout.pe_web_view, null);
        mProductNoticeView = LayoutInflater.from(PEActivity.this).inflate(R.layout.pe_web_view, null);
        mProductBookCancel = LayoutInflater.from(PEActivity.this).inflate(R.layout.pe_web_view, null);

        mViewList.add(mProductDetailView);
        mViewList.add(mProductJourneyView);
        mViewList.add(mProductCostView);
        mViewList.add(mProductNoticeView);
        mViewList.add(mProductBookCancel);
    }

    @Override
    public void onClick(View v) {
        // Each pair back/back2, collect/collect2 and share/share2 runs the same action.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.back2:
                finish();
                break;
            case R.id.collect:
                collect();
                break;
            case R.id.collect2:
                collect();
                break;
            // Checks run in order: network, login, detail loaded (silent return), dates loaded,
            // day picked. Only when all pass does it open the order screen.
            case R.id.make_appoint:
                if (!NetworkUtils.isAvailable()) {
                    PromptUtils.showToast(getResources().getString(R.string.no_network));
                    return;
                }
                if (UserManager.isUserLogin()) {
                    if (mProductDetailRep == null) {
                        return;
                    }
                    // A successful but empty date list passes this check, and mBookValue then
                    // holds today from getFirstDay.
                    if (dates == null) {
                        PromptUtils.showToast("无体检日期，请联系客服");
                        return;
                    }
                    if (mBookValue == null) {
                        PromptUtils.showToast("请先选择预订日期");
                    } else {
                        // mProductId is passed as the original String, and dates is sent as a
                        // parcelable list.
                        startActivity(new Intent(this, OrderPEActivity.class)
                                .putExtra(PRODUCT_ID, mProductId)
                                .putExtra(PRODUCT_DETAIL, mProductDetailRep.data)
                                .putParcelableArrayListExtra(PRODUCT_BOOK_DATE_LIST, dates)
                                .putExtra(PRODUCT_BOOK_DATE, mBookValue));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;

            // Customer-service chat needs a logged-in user; otherwise the login screen opens as it
            // does for booking.
            case R.id.online_kefu:
                if (UserManager.isUserLogin()) {
                    initUdesk();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                }
                break;
            case R.id.share:
                showShare();
                break;
            case R.id.share2:
                showShare();
                break;
            case R.id.tv_more_book_time:
                showDialogTime();
                break;

        }
    }

    /**
     * 分享
     */
    private void showShare() {
        if (!NetworkUtils.isAvailable()) {
            PromptUtils.showToast(getResources().getString(R.string.no_network));
            return;
        }
        if (!UserManager.isUserLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
            return;
        }
        // Sharing needs a loaded detail with a share block. The callbacks below read
        // mProductDetailRep when tapped, not when the popup is built.
        if (mProductDetailRep != null &&
                mProductDetailRep.data != null &&
                mProductDetailRep.data.share != null) {
            // A new popup is built on each share tap; the field holds the latest one so its own
            // callbacks can dismiss it.
            mShareInformationPop = new ShareInformationPop(PEActivity.this, new ShareInformationPop.OnShareListener() {
                @Override
                public void onWxFriendShare() {
                    UMWeb web = new UMWeb(mProductDetailRep.data.share.getLink());
                    web.setTitle(mProductDetailRep.data.share.getTitle());
                    web.setThumb(new UMImage(PEActivity.this, mProductDetailRep.data.share.getImageUrl()));
                    web.setDescription(mProductDetailRep.data.share.getDescription());
                    // The result goes to shareListener, whose callbacks all do nothing, so
                    // success, failure or cancel shows no feedback.
                    new ShareAction(PEActivity.this).withMedia(web)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(shareListener)
                            .share();
                    mShareInformationPop.dismiss();
                }

                @Override
                public void onWxCommentShare() {
                    UMWeb web = new UMWeb(mProductDetailRep.data.share.getLink());
                    web.setTitle(mProductDetailRep.data.share.getTitle());
                    web.setThumb(new UMImage(PEActivity.this, mProductDetailRep.data.share.getImageUrl()));
                    web.setDescription(mProductDetailRep.data.share.getDescription());
                    new ShareAction(PEActivity.this).withMedia(web)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(shareListener)
                            .share();
                    mShareInformationPop.dismiss();
                }

                @Override
                public void onCopyLink() {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The link is placed on the clipboard as a raw URI clip with a fixed label,
                    // then a toast confirms the copy.
                    ClipData mClipData = ClipData.newRawUri("示例应用", Uri.parse(mProductDetailRep.data.share.getLink()));
                    cm.setPrimaryClip(mClipData);
                    mShareInformationPop.dismiss();
                    PromptUtils.showToast("已复制");
                }
            });
            mShareInformationPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } else {
            PromptUtils.showToast("分享不可用");
        }
    }

    /**
     * 收藏套餐/取消收藏
     */
    private void collect() {
        // Unlike the other login redirects, this one sets no custom transition.
        if (UserManager.isUserLogin()) {
            productCollect();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void showDialogTime() {
        // The calendar needs the date list from a successful date response; before that only a
        // toast is shown.
        if (dates == null) {
            PromptUtils.showToast("预订时间加载失败，请重试");
            return;
        }
        initDatePicker();
        mCalendarDialog.show();
        WindowUtils.dimDialog(this, mCalendarDialog);
    }

    private void initDatePicker() {
        if (mCalendarDialog == null) {
            mCalendarDialog = MaterialCalendarDialog.create(this, getFirstDay(), dates);
            mCalendarDialog.setOnOkClickListener(this::updatePickedDate);
        }
    }

    /**
     * Returns the first date in BookDate's sort order, or today when the list is null or empty.
     */
    public CalendarDay getFirstDay() {
        return dates != null && dates.size() != 0 ? dates.get(0).getCalendarDay() : CalendarDay.today();
    }

    /**
     * Updates the strip highlight, the label and mBookValue in one place. getMonth is shown plus
     * one, so a day whose getMonth() is 2 prints month 3.
     */
    private void updatePickedDate(CalendarDay day) {
        dateAdapter.setSelected(day);
        mTvBooked.setText(String.format(Locale.getDefault(), "已选日期 : %d年%d月%d日", day.getYear(), day.getMonth() + 1, day.getDay()));
        mBookValue = day;
    }

    private void getProductDetail(int productId) {
        ApiManager.create(ApiServiceV3.class)
                .getPEDetail(productId, UserManager.getHeadAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<PEDetailRep>() {

                    @Override
                    public void onSuccess(PEDetailRep peDetailRep) {
                        // Only errCode "0" counts as success. Otherwise errMsg is shown and any
                        // earlier detail is kept, and onFailed below leaves the screen unchanged.
                        if (!peDetailRep.errCode.equals("0")) {
                            PromptUtils.showToast(peDetailRep.errMsg);
                            return;
                        }
                        // Stored before initViewData, which reads the store and hospital through
                        // this field.
                        mProductDetailRep = peDetailRep;
                        initViewData(peDetailRep);
                    }

                    @Override
                    public void onFailed(Throwable t) {
                    }
                });
    }

    private void initViewData(PEDetailRep peDetailRep) {
        // Fills the header from the detail data; prices pass through keep2Decimal, while
        // sale_price is shown with only a currency sign prefixed.
        ImageUtils.loadImageView(this, peDetailRep.data.cover, mBanner);
        ((TextView) findViewById(R.id.sale_price)).setText("¥" + peDetailRep.data.sale_price);
        ((TextView) findViewById(R.id.name)).setText(peDetailRep.data.name);
        ((TextView) findViewById(R.id.address)).setText(peDetailRep.data.getDisplayCountry());
        ((TextView) findViewById(R.id.addressCity)).setText(peDetailRep.data.getDisplayCity());
        ((TextView) findViewById(R.id.pay_first)).setText(NumFormatUtils.keep2Decimal(peDetailRep.data.advance_payment));
        ((TextView) findViewById(R.id.pay_last)).setText(NumFormatUtils.keep2Decimal(peDetailRep.data.final_payment));
        // Both collect buttons mirror the like flag; productCollect flips the flag and these
        // states after a successful toggle.
        findViewById(R.id.collect).setSelected(peDetailRep.data.isLike());
        findViewById(R.id.collect2).setSelected(peDetailRep.data.isLike());
        ((ProductMarkersView) findViewById(R.id.product_marker_view)).setMarkers(peDetailRep.data.getTags());

        TextView storeUserName = (TextView) findViewById(R.id.store_user_name);
        TextView hospitalName = (TextView) findViewById(R.id.hospital);
        // Store and hospital are optional; when absent, their text views keep their layout text.
        if (mProductDetailRep.data.store != null) {
            storeUserName.setText(mProductDetailRep.data.store.name);
        }
        if (peDetailRep.data.hospital != null) {
            hospitalName.setText(mProductDetailRep.data.hospital.name);
        }
        ((CustomWebView) mProductDetailView.findViewById(R.id.web_view)).load(peDetailRep.data.details);
        ((CustomWebView) mProductCostView.findViewById(R.id.web_view)).load(peDetailRep.data.cost);
        ((CustomWebView) mProductNoticeView.findViewById(R.id.web_view)).load(peDetailRep.data.notice);
        ((CustomWebView) mProductJourneyView.findViewById(R.id.web_view)).load(peDetailRep.data.route);
        ((CustomWebView) mProductBookCancel.findViewById(R.id.web_view)).load(peDetailRep.data.policy);
    }

    private void getProductBookDate(int productId) {
        ApiManager.create(ApiServiceV3.class)
                .getPEDate(productId, UserManager.getHeadAccessToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PEBookDateRep>() {

                    @Override
                    public void onError(Throwable throwable) {
                        // A request failure hides the more-dates link and shows the no-dates
                        // label. dates is left unchanged, so on first load booking stays blocked.
                        findViewById(R.id.tv_more_book_time).setVisibility(View.GONE);
                        mTvBooked.setText("无可预订日期");
                    }

                    @Override
                    public void onNext(PEBookDateRep peBookDateRep) {
                        // A non-zero errCode is handled like a request failure.
                        if (!peBookDateRep.errCode.equals("0")) {
                            findViewById(R.id.tv_more_book_time).setVisibility(View.GONE);
                            mTvBooked.setText("无可预订日期");
                            return;
                        }
                        findViewById(R.id.tv_more_book_time).setVisibility(View.VISIBLE);
                        // The HashSet removes duplicates by BookDate equality and loses order, so
                        // the list is refilled and then sorted in place. Example: [d3, d1, d3]
                        // becomes [d1, d3]. The response list itself becomes dates.
                        HashSet<BookDate> h = new HashSet<>(peBookDateRep.data);
                        peBookDateRep.data.clear();
                        peBookDateRep.data.addAll(h);
                        Collections.sort(peBookDateRep.data);
                        dates = peBookDateRep.data;
                        // The strip gets at most five valid dates. The picked day resets to the
                        // first date of the full sorted list, whether or not that date is valid,
                        // on every refetch.
                        dateAdapter.setDatas(getTopValidDate(peBookDateRep.data));
                        updatePickedDate(getFirstDay());
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Scans in list order and keeps valid dates, checking the limit after each one. Example: eight
     * dates with the 2nd and 4th invalid yields the 1st, 3rd, 5th, 6th and 7th. A null or empty
     * list gives an empty result.
     */
    private List<BookDate> getTopValidDate(List<BookDate> list) {
        List<BookDate> result = new ArrayList<>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isValid()) {
                    result.add(list.get(i));
                }
                if (result.size() >= SHOW_BOOKABLE_DATE_LIMIT) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * All four share callbacks are empty, so share outcomes are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };

    /**
     * 收藏/取消收藏
     */
    private void productCollect() {
        // The body carries only goods_id as the String id; the same endpoint serves both collect
        // and uncollect.
        Map<String, Object> map = new HashMap<>();
        map.put("goods_id", mProductId);
        ApiManager.getApiService()
                .productCollect(UserManager.getHeadAccessToken(),
                        map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseRep>() {
                    @Override
                    public void onSuccess(BaseRep baseRep) {
                        // errMsg is shown whether or not the call succeeded; the local state
                        // changes only on success.
                        PromptUtils.showToast(baseRep.errMsg);
                        if (baseRep.isSuccess()) {
                            // The flag is flipped locally from its current value instead of
                            // refetching the detail: like 1 becomes 0, and anything else becomes
                            // 1.
                            if (mProductDetailRep.data.isLike()) {
                                mProductDetailRep.data.like = 0;
                                findViewById(R.id.collect).setSelected(false);
                                findViewById(R.id.collect2).setSelected(false);
                            } else {
                                mProductDetailRep.data.like = 1;
                                findViewById(R.id.collect).setSelected(true);
                                findViewById(R.id.collect2).setSelected(true);
                            }
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish, so it applies to every close path,
        // including the back buttons and the ClosePE event.
        overridePendingTransition(0, R.anim.out_right);
    }

    /**
     * Supplies the tab titles, indexed in the same order as mViewList, plus a custom view for each
     * tab.
     */
    private class TabViewPagerAdapter extends ViewPagerAdapter {

        private String[] tabTitles = {"体检项目", "服务流程", "费用说明", "预定须知", "变更政策"};

        TabViewPagerAdapter(List<? extends View> listViews) {
            super(listViews);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Inflates a fresh widget_custom_tab view on each call and sets its text to the title at
         * that position.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(PEActivity.this).inflate(R.layout.widget_custom_tab, null);
            TextView textView = (TextView) view.findViewById(R.id.custom_text);
            textView.setText(tabTitles[position]);
            return view;
        }
    }

    /**
     * Builds the product card sent into the chat from the detail's cover, name and goods_url.
     */
    private ProductMessage createProduct() {
        ProductMessage productMessage = new ProductMessage();
        productMessage.setImgUrl(mProductDetailRep.data.cover);
        productMessage.setName(mProductDetailRep.data.name);
        productMessage.setUrl(mProductDetailRep.data.goods_url);
        return productMessage;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so events stop reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取客服
     */
    private void initUdesk() {
        // Sends an empty body; the access token is the only input.
        Map<String, Object> map = new HashMap<>();
        ApiManager.getApiService()
                .initUdesk(UserManager.getHeadAccessToken(), map)
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {
                        // The SDK is first initialised with the server-issued uuid, sign and
                        // timestamp. Customer info and the product card are then set, and the chat
                        // opens with the store's euid.
                        UdeskSDKManager.getInstance().init(PEActivity.this, initUdeskRep.data.uuid, initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().setProductMessage(createProduct());
                        UdeskSDKManager.getInstance().entryChat(PEActivity.this, mProductDetailRep.data.store.euid);
                    }

                    @Override
                    public void onFailed(Throwable t) {
                    }
                });
    }

    /**
     * Any ClosePE event posted on the bus closes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderCreate(ClosePE closePE) {
        finish();
    }

    /**
     * Any NetworkStatus event, whatever it contains, reruns initData and refetches both detail and
     * dates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkStatus networkStatus) {
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume to the link library's Session after the activity resumes.
        Session.onResume(this);
    }

    @Override
    protected void onPause() {
        // Reports pause before super.onPause, mirroring the order used in onResume.
        Session.onPause(this);
        super.onPause();
    }

}
