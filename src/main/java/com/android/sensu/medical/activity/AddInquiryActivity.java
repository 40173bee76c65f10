/*
 * Shows a web inquiry form for an order in a WebView, with the page address built from the
 * "order_id" and "id" extras. File inputs on the page are answered by a native photo picker. The
 * WebChromeClient hooks store the page's callback and open PhotoSelectPop, which hands off to
 * CustomHelper with the TakePhoto instance. The takeSuccess, takeCancel and takeFail overrides
 * then deliver the compressed image or null to that callback and clear it. The page reports
 * completion by calling js.check_ask8("ok"), which closes the screen and notifies
 * FRESH_ORDER_INQUIRY watchers.
 */
package com.android.sensu.medical.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.sensu.medical.R;
import com.android.sensu.medical.control.IssueKey;
import com.android.sensu.medical.control.WatchedImp;
import com.android.sensu.medical.utils.CustomHelper;
import com.android.sensu.medical.utils.FileUtil;
import com.android.sensu.medical.view.pop.PhotoSelectPop;
import com.jph.takephoto.model.TResult;

/**
 * 添加问询表页面
 */
public class AddInquiryActivity extends BaseActivity {

    private String mOrderId;
    /**
     * Format template: %1$s receives the order id and %2$s the id, and initViews overwrites this
     * field with the formatted result.
     */
    private String mUrl = "http://web.example/mobiles/ask/askindex?from=details&come=android&order_id=%1$s&id=%2$s";
    private WebView mWebView;

    /**
     * Second query parameter, replaced by the "id" extra in initViews.
     */
    private String mId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_inquiry);
        if (mTitleView != null) mTitleView.setTitle("填写咨询表");
        initViews();
    }

    private void initViews() {
        // This inflated layout is never attached to the window; it only provides the btnPickByTake
        // and btnPickBySelect views that are passed to CustomHelper to choose camera or gallery.
        mContentView = LayoutInflater.from(this).inflate(R.layout.common_layout, null);
        mOrderId = getIntent().getStringExtra("order_id");
        mId = getIntent().getStringExtra("id");
        mWebView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        // For example, order id "12" and id "3" produce a URL ending in order_id=12&id=3.
        mUrl = String.format(mUrl, mOrderId, mId);
        Log.e("url", mUrl);
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // Returning false means that you will handle the URL in the WebView, whether you're returning true means the host application is to handle the URL (Default is false).
                // Every link is loaded in this same WebView, and returning true means the
                // WebView's own default handling is not used.
                view.loadUrl(url);
                return true;
            }
        });
        // The three openFileChooser overloads carry no @Override because WebChromeClient does not
        // declare them; the WebView calls them by name on older platforms, and onShowFileChooser
        // is the hook on newer ones.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // File chooser overloads invoked by the WebView for file inputs
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // "0" marks a pending single-Uri callback, so takeSuccess delivers a single Uri.
                mType = "0";
                mUploadMessage = uploadMsg;
                mPhotoSelectPop = new PhotoSelectPop(AddInquiryActivity.this, new PhotoSelectPop.OnPhotoClickListener() {
                    @Override
                    public void onTakePhotoListener() {
                        mPhotoSelectPop.dismiss();
                        // The camera button view selects the capture path; the handler below
                        // passes the gallery button instead.
                        CustomHelper.of(mContentView, "480", "480", false).onClick(mContentView.findViewById(R.id.btnPickByTake), getTakePhoto());
                    }

                    @Override
                    public void onPrePictureListener() {
                        mPhotoSelectPop.dismiss();
                        CustomHelper.of(mContentView, "480", "480", false).onClick(mContentView.findViewById(R.id.btnPickBySelect), getTakePhoto());
                    }
                });
                mPhotoSelectPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mType = "0";
                mUploadMessage = uploadMsg;
                mPhotoSelectPop = new PhotoSelectPop(AddInquiryActivity.this, new PhotoSelectPop.OnPhotoClickListener() {
                    @Override
                    public void onTakePhotoListener() {
                        mPhotoSelectPop.dismiss();
                        CustomHelper.of(mContentView, "480", "480", false).onClick(mContentView.findViewById(R.id.btnPickByTake), getTakePhoto());
                    }

                    @Override
                    public void onPrePictureListener() {
                        mPhotoSelectPop.dismiss();
                        CustomHelper.of(mContentView, "480", "480", false).onClick(mContentView.findViewById(R.id.btnPickBySelect), getTakePhoto());
                    }
                });
                mPhotoSelectPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                mType = "0";
                mUploadMessage = uploadFile;
                mPhotoSelectPop = new PhotoSelectPop(AddInquiryActivity.this, new PhotoSelectPop.OnPhotoClickListener() {
                    @Override
                    public void onTakePhotoListener() {
                        mPhotoSelectPop.dismiss();
                        CustomHelper.of(mContentView, "480", "480", false).onClick(mContentView.findViewById(R.id.btnPickByTake), getTakePhoto());
                    }

                    @Override
                    public void onPrePictureListener() {
                        mPhotoSelectPop.dismiss();
                        CustomHelper.of(mContentView, "480", "480", false).onClick(mContentView.findViewById(R.id.btnPickBySelect), getTakePhoto());
                    }
                });
                mPhotoSelectPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // "1" marks a pending Uri-array callback, which takeSuccess answers with a
                // one-element array.
                mType = "1";
                mUploadMessages = filePathCallback;
                mPhotoSelectPop = new PhotoSelectPop(AddInquiryActivity.this, new PhotoSelectPop.OnPhotoClickListener() {
                    @Override
                    public void onTakePhotoListener() {
                        mPhotoSelectPop.dismiss();
                        CustomHelper.of(mContentView, "480", "480", false).onClick(mContentView.findViewById(R.id.btnPickByTake), getTakePhoto());
                    }

                    @Override
                    public void onPrePictureListener() {
                        mPhotoSelectPop.dismiss();
                        CustomHelper.of(mContentView, "480", "480", false).onClick(mContentView.findViewById(R.id.btnPickBySelect), getTakePhoto());
                    }
                });
                mPhotoSelectPop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // Returning true tells the WebView the app will call filePathCallback later, from
                // takeSuccess or cancelUpload.
                return true;
            }
        });
        // Exposed to page scripts under the name "js"; only the argument "ok" closes the screen.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void check_ask8(String is_true) {
                if (is_true.equals("ok")) {
                    finish();
                    WatchedImp.getInstance().notifyWatchers(IssueKey.FRESH_ORDER_INQUIRY, "");
                }
            }
        }, "js");
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
        // A cancelled pick still answers the page's pending callback, with null.
        cancelUpload();
    }

    private void cancelUpload() {
        // Passing null tells the WebView no file was chosen; the WebView expects each pending
        // callback to be answered. Both callbacks are then cleared so an answered one is not used
        // again.
        if (mUploadMessages != null) mUploadMessages.onReceiveValue(null);
        if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
        mUploadMessages = null;
        mUploadMessage = null;
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        cancelUpload();
    }

    private View mContentView;

    /**
     * Set by whichever chooser hook ran last: "1" means mUploadMessages is pending, any other
     * value means mUploadMessage is.
     */
    private String mType = "";
    private String mPhotoPath;
    private PhotoSelectPop mPhotoSelectPop;

    // 选择文件
    private ValueCallback<Uri> mUploadMessage;

    private ValueCallback<Uri[]> mUploadMessages;

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Only the first returned image is used, by its compressed path.
        mPhotoPath = result.getImages().get(0).getCompressPath();
        if (mType.equals("1")) {
            mUploadMessages.onReceiveValue(new Uri[]{Uri.fromFile(FileUtil.getFile(mPhotoPath))});
        } else {
            mUploadMessage.onReceiveValue(Uri.fromFile(FileUtil.getFile(mPhotoPath)));
        }
        // Both callbacks are cleared after one delivery, so each file input gets exactly one
        // answer.
        mUploadMessages = null;
        mUploadMessage = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close transition with the out_right animation and no enter
        // animation.
        overridePendingTransition(0, R.anim.out_right);
    }
}
