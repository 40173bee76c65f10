/*
 * Shows a product's reviews in a RecyclerView that has its own scrolling turned off and that
 * reports its full content height, so an enclosing scroller scrolls it along with the rest of the
 * page. Data arrives through setProductReview, which needs the adapter created in onFinishInflate.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ProductCommentAdapter;
import com.android.sensu.medical.manager.CustomLinearLayoutManager;
import com.android.sensu.medical.response.ProductReviewRep;

public class ProductCommentView extends LinearLayout {
    public ProductCommentView(Context context) {
        super(context);
    }

    public ProductCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ProductCommentAdapter mProductCommentAdapter;

    /**
     * setProductReview relies on the adapter created here, so it has to be called after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView recyclerView = findViewById(R.id.recycler);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getContext());
        linearLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mProductCommentAdapter = new ProductCommentAdapter(getContext());
        recyclerView.setAdapter(mProductCommentAdapter);
    }

    public void setProductReview(ProductReviewRep productReview) {
        mProductCommentAdapter.setProductReviewRep(productReview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing UNSPECIFIED as the height spec lets the layout measure as tall as all its rows,
        // rather than being limited to the height its parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
    }
}
