/*
 * Shows one DNA test product's details, fetched by the id in the launching intent, and offers
 * buying it or opening a customer-service chat about it. getDnaDetail fills the name, price and
 * photo, loads the description URL into a WebView, and stores the response in mDnaDetailRep. The
 * buy and chat buttons both read that field and show an error toast while it is still null. Buying
 * requires a logged-in user and hands the whole response to the order confirmation screen. Chat
 * first fetches init credentials from the API, then configures the chat SDK with them, the current
 * user and the product, and enters the chat.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;
import cn.udesk.model.ProductMessage;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.DnaDetailRep;
import com.android.sensu.medical.response.InitUdeskRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.ViewUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;
import com.android.sensu.medical.widget.CustomScrollView;

import java.util.HashMap;

public class CheckDnaDetailActivity extends BaseActivity implements View.OnClickListener {

    private CustomScrollView mScrollView;
    private FrameLayout mBackView, mTitlePicLayout;
    private LinearLayout mTitleLayout;
    private WebView mWebView;
    private DnaDetailRep mDnaDetailRep;
    private String mId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColor(false);
        setContentView(R.layout.activity_check_dna_detail);

        mId = getIntent().getStringExtra("id");

        // On API 19 and above, the bar_view spacer gets the height returned by
        // ViewUtils.getBarHeight; on older versions it keeps its layout height.
        if (Build.VERSION.SDK_INT >= 19) {
            View barView = findViewById(R.id.bar_view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getBarHeight(this));
            barView.setLayoutParams(layoutParams);
        }
        mScrollView = (CustomScrollView) findViewById(R.id.scroll_view);
        mBackView = (FrameLayout) findViewById(R.id.back_view);
        mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
        mTitlePicLayout = (FrameLayout) findViewById(R.id.title_pic_layout);
        mWebView = (WebView) findViewById(R.id.web_view);

        // Both layouts are measured up front with unspecified specs, so the scroll listener can
        // read their measured heights before any layout pass has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTitlePicLayout.measure(w, h);
        mTitleLayout.measure(w, h);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mScrollView.setOnScrollListener(new CustomScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Fade in the title bar as the header picture scrolls out of view
                float alpha;
                if (y == 0) {
                    alpha = 0;
                } else {
                    // The fade distance is the header picture height minus the title bar height.
                    // Example: with a 600px picture and a 150px bar, scrolling 225px gives alpha
                    // 0.5, and any scroll from 450px on is clamped to 1.
                    alpha = (float) y / (mTitlePicLayout.getMeasuredHeight() - mTitleLayout.getMeasuredHeight());
                }
                if (alpha > 1) {
                    alpha = 1;
                }
                mBackView.setAlpha(alpha);
                // The status-bar spacer fades in step with the title bar, so both read as one bar.
                findViewById(R.id.bar_view).setAlpha(alpha);
            }
        });

        findViewById(R.id.buy_now).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.kefu).setOnClickListener(this);

        getDnaDetail();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.buy_now:
                // A user who is not logged in is sent to login and no order is opened. After
                // returning they must tap buy again.
                if (!UserManager.isUserLogin()) {
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.in_bottom, R.anim.anim_no);
                } else {
                    if (null == mDnaDetailRep) {
                        PromptUtils.showToast("数据有误");
                    } else {
                        startActivity(new Intent(this, ConfirmOrderActivity.class)
                                .putExtra("dna_detail_data", mDnaDetailRep));
                        overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                    }
                }
                break;
            case R.id.kefu:
                // Chat needs the loaded details too, because createProduct and entryChat both read
                // mDnaDetailRep.
                if (null == mDnaDetailRep) {
                    PromptUtils.showToast("数据有误");
                } else {
                    initUdesk();
                }
                break;
        }
    }

    private void getDnaDetail() {
        ApiManager.getApiService().v2_DnaDetail(mId)
                .compose(new RxTransformer<DnaDetailRep>())
                .subscribe(new ApiSubscriber<DnaDetailRep>() {
                    @Override
                    public void onSuccess(DnaDetailRep dnaDetailRep) {
                        // Stored before the views are filled, so the buy and chat buttons work as
                        // soon as the response arrives.
                        mDnaDetailRep = dnaDetailRep;
                        ((TextView) findViewById(R.id.name)).setText(dnaDetailRep.data.name);
                        ((TextView) findViewById(R.id.cost)).setText("¥" + dnaDetailRep.data.cost);
                        ((TextView) findViewById(R.id.price)).setText("¥" + dnaDetailRep.data.cost);
                        // desc holds a URL that the WebView loads rather than text to display.
                        // createProduct sends the same value as the product link in chat.
                        mWebView.loadUrl(dnaDetailRep.data.desc);
                        ImageUtils.loadImageView(CheckDnaDetailActivity.this, dnaDetailRep.data.photo, (ImageView) findViewById(R.id.photo));
                    }

                    // On failure the fields stay empty and mDnaDetailRep stays null, so both
                    // buttons keep showing the error toast.
                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }

    /**
     * Assumes mDnaDetailRep is non-null. It is reached only through initUdesk, which onClick calls
     * after its null check.
     */
    private ProductMessage createProduct() {
        ProductMessage productMessage = new ProductMessage();
        productMessage.setImgUrl(mDnaDetailRep.data.photo);
        productMessage.setName(mDnaDetailRep.data.name);
        productMessage.setUrl(mDnaDetailRep.data.desc);
        return productMessage;
    }

    /**
     * The SDK is initialised with the server-issued uuid, sign and timestamp first. Customer info
     * and the product message are set next, and the chat is entered last with the product's euid.
     */
    private void initUdesk() {
        ApiManager.getApiService().initUdesk(UserManager.getHeadAccessToken(), new HashMap<>())
                .compose(new RxTransformer<InitUdeskRep>())
                .subscribe(new ApiSubscriber<InitUdeskRep>() {
                    @Override
                    public void onSuccess(InitUdeskRep initUdeskRep) {
                        UdeskSDKManager.getInstance().init(CheckDnaDetailActivity.this, initUdeskRep.data.uuid
                                , initUdeskRep.data.sign, initUdeskRep.data.timestamp);
                        UdeskSDKManager.getInstance().setCustomerInfo(UserManager.getUserId(), UserManager.getUserName());
                        UdeskSDKManager.getInstance().setProductMessage(createProduct());
                        UdeskSDKManager.getInstance().entryChat(CheckDnaDetailActivity.this, mDnaDetailRep.data.euid);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                });
    }
}
