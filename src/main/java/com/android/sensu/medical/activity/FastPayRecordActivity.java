/*
 * Shows the fast-payment record list: it sets the title if a title view exists, puts a
 * FastPayRecordAdapter in a vertical RecyclerView, requests no data itself and slides out to the
 * right on finish.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.FastPayRecordAdapter;

/**
 * @description 快速付款记录
 */
public class FastPayRecordActivity extends BaseActivity {

    private FastPayRecordAdapter mFastPayRecordAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_pay_record);
        if (mTitleView != null) {
            mTitleView.setTitle("快速付款记录");
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mFastPayRecordAdapter = new FastPayRecordAdapter(this));

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_right);
    }
}
