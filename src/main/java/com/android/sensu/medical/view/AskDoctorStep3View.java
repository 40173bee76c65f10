/*
 * Shows a vertical RecyclerView of disease consultations backed by a DiseaseConsultAdapter, set up
 * once the layout has been inflated; this view makes no network request of its own.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.DiseaseConsultAdapter;

public class AskDoctorStep3View extends LinearLayout {

    private DiseaseConsultAdapter mDiseaseConsultAdapter;

    public AskDoctorStep3View(Context context) {
        super(context);
    }

    public AskDoctorStep3View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AskDoctorStep3View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up in onFinishInflate rather than in a constructor, because the child views from
        // the layout only exist once inflation has finished.
        RecyclerView doctorInquiryRecyler = (RecyclerView) findViewById(R.id.doctor_inquiry_recycler);
        doctorInquiryRecyler.setLayoutManager(new LinearLayoutManager(getContext()));
        mDiseaseConsultAdapter = new DiseaseConsultAdapter(getContext());
        doctorInquiryRecyler.setAdapter(mDiseaseConsultAdapter);
    }

}
