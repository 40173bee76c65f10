/*
 * Dialog that renders a tips string as HTML in a WebView, unescaping entities first. The text can
 * be given before or after the dialog is created. setTips stores it and reloads the page only once
 * onCreate has found the WebView, and initViews loads whatever was stored when the view is built.
 */
package com.android.sensu.medical.view.pop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Window;
import android.webkit.WebView;

import com.android.sensu.medical.R;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Description：以网页形式显示提示内容
 */
public class ImpHintDialog extends Dialog {


    /**
     * Latest tips text; initViews reads it, so a value set before the dialog is shown is kept.
     */
    private String mTips;
    private WebView mWebView;

    public ImpHintDialog(@NonNull Context context) {
        super(context);
    }

    public ImpHintDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected ImpHintDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    public void setTips(String tips) {
        mTips = tips;
        if (mWebView != null) {
            // Tips may arrive with HTML escaped as entities. They are unescaped so the WebView
            // renders the markup, for example "&lt;b&gt;" becomes "<b>".
            mWebView.loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml4(mTips), "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be chosen before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_imp_hint);

        initViews();

        // Both the back key and a tap outside the dialog close it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        mWebView = findViewById(R.id.web_view);
        mWebView.loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml4(mTips), "text/html", "UTF-8", null);
    }
}
