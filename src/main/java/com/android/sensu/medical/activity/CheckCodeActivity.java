/*
 * Lists the sample barcodes for one order, whose id comes from the Intent, and lets the user add a
 * new one or open an existing one in AddCheckCodeActivity. The list is fetched in onResume rather
 * than onCreate, so coming back from the add or edit screen reloads it. Each response is stored in
 * mCheckCodeListRep, and the inner adapter reads rows straight from it, reporting no items until
 * the first response arrives.
 */
package com.android.sensu.medical.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.manager.UserManager;
import com.android.sensu.medical.response.CheckCodeListRep;
import com.android.sensu.medical.utils.client.ApiManager;
import com.android.sensu.medical.utils.client.ApiSubscriber;
import com.android.sensu.medical.utils.client.RxTransformer;

public class CheckCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order id passed to the list request and to the add or edit screen.
     */
    private String mOrderId;
    private CheckCodeAdapter mCheckCodeAdapter;
    /**
     * Latest list response; null until the first success and replaced whole on each reload.
     */
    private CheckCodeListRep mCheckCodeListRep;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_code);

        if (mTitleView != null){
            mTitleView.setTitle("送检条码");
        }

        mOrderId = getIntent().getStringExtra("order_id");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created here, before the first fetch in onResume, so it exists when
        // onSuccess notifies it.
        recyclerView.setAdapter(mCheckCodeAdapter = new CheckCodeAdapter());
        findViewById(R.id.add_check_code).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on every return, e.g. after saving in AddCheckCodeActivity.
        getCheckCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_check_code:
                // Opened without a data extra, unlike row taps, which also pass the tapped row.
                startActivity(new Intent(this,AddCheckCodeActivity.class).putExtra("order_id",mOrderId));
                overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                break;
        }
    }

    private void getCheckCode(){
        ApiManager.getApiService().v2_checkCodeList(UserManager.getHeadAccessToken(),mOrderId)
                .compose(new RxTransformer<CheckCodeListRep>())
                .subscribe(new ApiSubscriber<CheckCodeListRep>() {
                    @Override
                    public void onSuccess(CheckCodeListRep response) {
                        // Replaces the whole list and redraws every row; on failure the previous
                        // list stays on screen.
                        mCheckCodeListRep = response;
                        mCheckCodeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    /**
     * Single-view-type adapter backed by mCheckCodeListRep.data, where each position indexes
     * directly into that list.
     */
    class CheckCodeAdapter extends RecyclerView.Adapter{


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(LayoutInflater.from(CheckCodeActivity.this).inflate(R.layout.item_check_code,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            // Final so the click listener captures this row's data rather than reading the list
            // again later.
            final CheckCodeListRep.CheckCodeListData checkCodeListData = mCheckCodeListRep.data.get(position);
            childViewHolder.mCode.setText(checkCodeListData.code);
            childViewHolder.mName.setText(checkCodeListData.name);
            childViewHolder.mMobile.setText(checkCodeListData.phone);
            childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CheckCodeActivity.this,AddCheckCodeActivity.class)
                            .putExtra("order_id",mOrderId).putExtra("data",checkCodeListData));
                    overridePendingTransition(R.anim.in_right,R.anim.anim_no);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until a response is stored; after that, data is expected to be non-null.
            return mCheckCodeListRep == null ? 0 : mCheckCodeListRep.data.size();
        }

        /**
         * Holds the clickable row container and its three text fields.
         */
        class ChildViewHolder extends RecyclerView.ViewHolder{
            LinearLayout mItem;
            TextView mCode;
            TextView mName;
            TextView mMobile;

            public ChildViewHolder(View v) {
                super(v);
                mItem = (LinearLayout) v.findViewById(R.id.item);
                mCode = (TextView) v.findViewById(R.id.code);
                mName = (TextView) v.findViewById(R.id.name);
                mMobile = (TextView) v.findViewById(R.id.mobile);
            }
        }

    }

}
