package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Shows the page at the URL passed in the "url" extra, titled by the "title" extra. It is
 * InsuranceClauseActivity, which reads the URL from "clause".
 */
public class WebViewActivity extends InsuranceClauseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("clause", getIntent().getStringExtra("url"));
        super.onCreate(savedInstanceState);
    }
}
