/*
 * Lists the user's payment records in a vertical list; loading and binding are left entirely to
 * PayRecordAdapter, which receives this activity as its context.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.PayRecordAdapter;

public class PayRecordActivity extends BaseActivity {

    private PayRecordAdapter mPayRecordAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_record);

        if (mTitleView != null) {
            mTitleView.setTitle("付款记录");
        }
        initViews();
    }

    private void initViews() {
        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Single-column list; the adapter is created here and kept in a field.
        mRecycler.setAdapter(mPayRecordAdapter = new PayRecordAdapter(this));
    }
}
