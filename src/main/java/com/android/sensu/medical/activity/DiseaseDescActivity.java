/*
 * Shows one patient's name, sex, age, symptom text and images, read from a Serializable "patient"
 * extra. The images are handed to a ShowPicAdapter laid out in a four-column grid.
 */
package com.android.sensu.medical.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ShowPicAdapter;
import com.android.sensu.medical.manager.CustomGridLayoutManager;
import com.android.sensu.medical.response.InquiryOrderDetailRep;
import com.android.sensu.medical.widget.GridSpacingItemLRDecoration;

public class DiseaseDescActivity extends BaseActivity {

    private ShowPicAdapter mShowPicAdapter;

    private InquiryOrderDetailRep.Patient mPatient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_desc);
        if (mTitleView != null) {
            mTitleView.setTitle("情况描述");
        }
        // Expects the extra to be present with a non-null sex, since its fields are read straight
        // away. A sex of "1" picks the first label; any other value picks the second.
        mPatient = (InquiryOrderDetailRep.Patient) getIntent().getSerializableExtra("patient");
        ((TextView) findViewById(R.id.name)).setText(mPatient.name);
        ((TextView) findViewById(R.id.sex)).setText(mPatient.sex.equals("1") ? "男" : "女");
        ((TextView) findViewById(R.id.age)).setText(mPatient.age);
        ((TextView) findViewById(R.id.desc)).setText(mPatient.symptoms);
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new CustomGridLayoutManager(this,4));
        // The decoration is given the same column count, 4, as the layout manager.
        recyclerView.addItemDecoration(new GridSpacingItemLRDecoration(4, 30,
                30, false));
        recyclerView.setAdapter(mShowPicAdapter = new ShowPicAdapter(this));
        mShowPicAdapter.setUrlList(mPatient.images);
    }

}
