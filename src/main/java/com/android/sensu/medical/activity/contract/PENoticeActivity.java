/*
 * Shows a pre-examination notice page. A static show call starts it with an order id, a notice id
 * and a return flag. initSelfView reads those extras and sets up the buttons and the WebView, and
 * loadData then fetches the notice HTML from the V3 API and renders it. The return flag sets both
 * which bottom buttons are visible and where the main button leads. Clicks on both buttons reach
 * one handler, which tells them apart by view id.
 */
package com.android.sensu.medical.activity.contract;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.MainActivity;
import com.android.sensu.medical.activity.OrderDetailActivity;
import com.android.sensu.medical.base.BaseFragmentActivity;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.BuyNoticeResultRep;
import com.android.sensu.medical.utils.PromptUtils;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiServiceV3;
import com.android.sensu.medical.utils.client.ApiSubscriber;

import org.apache.commons.lang3.StringEscapeUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 体检必读
 */
public class PENoticeActivity extends BaseFragmentActivity {

    /**
     * Extra keys shared by show and initSelfView; if the two drift apart, the values read back as
     * null or false.
     */
    private static final String INTENT_ID = "id";
    private static final String INTENT_ORDER_ID = "order_id";
    private static final String INTENT_CAN_RETURN = "returns";
    private String peId;
    private String orderId;
    private String mContent;
    private boolean mCanReturn;

    @BindView(R.id.web_view)
    WebView mWebView;
    @BindView(R.id.tv_order_detail)
    TextView tvOrderDetail;
    @BindView(R.id.tv_main)
    TextView tvMain;

    /**
     * Overload for callers that give no way back, so canReturn defaults to false;
     * PEPatientActivity opens this page this way after saving.
     */
    public static void show(Activity ctx, String orderId, String id) {
        show(ctx, false, orderId, id);
    }

    public static void show(Activity ctx, boolean canReturn, String orderId, String id) {
        Intent intent = new Intent(ctx, PENoticeActivity.class);
        intent.putExtra(INTENT_ID, id);
        intent.putExtra(INTENT_ORDER_ID, orderId);
        intent.putExtra(INTENT_CAN_RETURN, canReturn);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_contract_note;
    }

    @Override
    protected void initSelfView() {
        setMyTitle("体检须知");
        orderId = getIntent().getStringExtra(INTENT_ORDER_ID);
        peId = getIntent().getStringExtra(INTENT_ID);
        mCanReturn = getIntent().getBooleanExtra(INTENT_CAN_RETURN, false);

        // Without a return path the header back button is hidden, so the user must leave through
        // the bottom buttons; with one, the order-detail button is hidden and the main button gets
        // a new label.
        if (!mCanReturn) {
            findViewById(R.id.back).setVisibility(View.GONE);
        } else {
            tvOrderDetail.setVisibility(View.GONE);
            tvMain.setText("确定");
        }

        initWebView();
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();

        //允许使用js脚本
        webSettings.setJavaScriptEnabled(true);
        //是否支持JS多窗口打开
        webSettings.setSupportMultipleWindows(true);
        // 使用宽视口
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 是否显示缩放按钮
        webSettings.setBuiltInZoomControls(false);
        // 是否显示缩放按钮,隐藏
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        // 不允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Followed links load in this same WebView; returning true tells WebView the app handled
        // the URL, so no external browser is opened.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        getBuyNotice();
    }

    private void getBuyNotice() {
        // The literal "null" is rejected as well, because PEPatientActivity passes
        // String.valueOf(peId), which turns a missing extra into that text. Past this check peId
        // must also be numeric, since Integer.parseInt reads it.
        if (TextUtils.isEmpty(peId) || peId.equals("null")) {
            PromptUtils.showToast("参数错误");
            return;
        }
        ApiManager.create(ApiServiceV3.class)
                .getNotice(UserManager.getHeadAccessToken(), "check-体检", Integer.parseInt(peId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BuyNoticeResultRep>() {
                    @Override
                    public void onSuccess(BuyNoticeResultRep retRep) {
                        // A response is used only when errCode is the string "0" and data is
                        // present; otherwise the server message is shown and the page stays blank.
                        if (!retRep.errCode.equals("0") || retRep.data == null) {
                            PromptUtils.showToast(retRep.errMsg);
                            return;
                        }

                        PENoticeActivity.this.mContent = retRep.data.content;
                        // Content arrives HTML-escaped, so it is unescaped first; for example
                        // "&lt;p&gt;" becomes "<p>". The charset is given as the encoding argument.
                        mWebView.loadDataWithBaseURL(null,
                                StringEscapeUtils.unescapeHtml4(mContent),
                                "text/html", "UTF-8", null);
                    }

                    @Override
                    public void onFailed(Throwable ex) {
                        PromptUtils.showToast(ex.getMessage());
                    }
                });
    }

    @OnClick({R.id.tv_order_detail, R.id.tv_main})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Opens the order's detail with the same order id and order_type "1", then finishes so
            // this page does not stay beneath it.
            case R.id.tv_order_detail:
                startActivity(new Intent(this, OrderDetailActivity.class)
                        .putExtra("order_id", orderId)
                        .putExtra("order_type", "1"));
                finish();
                break;
            case R.id.tv_main:
                // With a return path the main button only closes the page. Otherwise MainActivity
                // is brought forward: CLEAR_TOP finishes the activities stacked above an existing
                // MainActivity, and SINGLE_TOP hands the intent to that instance instead of
                // creating a new one.
                if (mCanReturn) {
                    finish();
                } else {
                    startActivity(new Intent(this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                }
                break;
        }
    }
}
