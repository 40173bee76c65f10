/*
 * Shows the activity_dna_info layout under a fixed title when a title view exists; it loads no
 * data and handles no input.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.sensu.medical.R;

public class DnaInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dna_info);
        if (mTitleView != null) {
            mTitleView.setTitle("订单详情");
        }
    }

}
