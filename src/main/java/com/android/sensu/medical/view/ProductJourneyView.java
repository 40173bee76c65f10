/*
 * Shows journey sections in a RecyclerView with scrolling turned off, measured to its full content
 * height so an enclosing scroller moves it with the page. setJourney passes the list to the
 * adapter, which is created in onFinishInflate, so it must be called after inflation.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ProductJourneyAdapter;
import com.android.sensu.medical.manager.CustomLinearLayoutManager;
import com.android.sensu.medical.response.ProductDetailRep;

import java.util.List;

public class ProductJourneyView extends LinearLayout {
    public ProductJourneyView(Context context) {
        super(context);
    }

    public ProductJourneyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductJourneyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ProductJourneyAdapter mProductJourneyAdapter;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list is looked up by the journey_recycle id, unlike the other views here, which use
        // recycler.
        RecyclerView recyclerView = findViewById(R.id.journey_recycle);

        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
        linearLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mProductJourneyAdapter = new ProductJourneyAdapter(getContext());
        recyclerView.setAdapter(mProductJourneyAdapter);
    }

    public void setJourney(List<ProductDetailRep.JourneyData> journeyData) {
        mProductJourneyAdapter.setJourneyData(journeyData);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED height spec lets the view grow to the height of every row instead of
        // being cut off at the size its parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
    }
}
