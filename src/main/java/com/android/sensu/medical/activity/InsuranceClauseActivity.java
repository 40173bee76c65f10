/*
 * Shows a web page titled by the "title" extra, loading the "clause" extra as its URL. Links
 * followed inside the page are loaded into the same WebView through the custom client.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.sensu.medical.R;

public class InsuranceClauseActivity extends BaseActivity {
    private String mClause;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_clause);
        // mTitleView comes from the parent BaseActivity and is checked for null before the title
        // is set.
        if (mTitleView != null) {
            mTitleView.setTitle(getIntent().getStringExtra("title"));
        }

        mClause = getIntent().getStringExtra("clause");

        WebView webView = (WebView)findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(mClause);

    }
}
