package com.android.sensu.medical.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * WebView for HTML content from the server, which arrives HTML-escaped.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given HTML content; for example "&lt;p&gt;" is shown as a paragraph.
     */
    public void load(String html) {
        loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml4(html), "text/html", "UTF-8", null);
    }
}
