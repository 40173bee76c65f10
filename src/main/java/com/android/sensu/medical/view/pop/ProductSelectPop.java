/*
 * Full-screen two-level picker for product categories that reuses the hospital picker layout with
 * two ProductCateAdapter instances. Tapping a top-level category records it and fills the right
 * list with its child list. Tapping a child then replaces that record, so the last tap decides.
 * Confirm passes the record to the listener without closing the popup, reset clears both the child
 * list and the record, and the bottom area dismisses.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sensu.medical.R;
import com.android.sensu.medical.adapter.ProductCateAdapter;
import com.android.sensu.medical.response.ProductCateRep;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectPop extends PopupWindow implements View.OnClickListener {

    private ProductCateAdapter mProductCateAdapter;
    private ProductCateAdapter mProductCateAdapter1;

    private OnProductCateSelectListener mOnProductCateSelectListener;
    private List<ProductCateRep.ProductCateModel> mProductCateModelList = new ArrayList<>();
    /**
     * Last tapped category at either level. It is null before any tap and after reset, and the
     * confirm callback then receives null.
     */
    private ProductCateRep.ProductCateModel mProductCateModel;

    public ProductSelectPop(Context context, ProductCateRep productCateRep, OnProductCateSelectListener onProductCateSelectListener) {
        mOnProductCateSelectListener = onProductCateSelectListener;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_hospital_select, null);

        RecyclerView countryRecycler = view.findViewById(R.id.country_recycler);
        countryRecycler.setLayoutManager(new LinearLayoutManager(context));
        mProductCateAdapter = new ProductCateAdapter(context);
        countryRecycler.setAdapter(mProductCateAdapter);

        mProductCateAdapter.setOnProductCateSelectListener(new ProductCateAdapter.OnProductCateSelectListener() {
            @Override
            public void onProductCateSelect(ProductCateRep.ProductCateModel productCateModel, int position) {
                // mProductCateAdapter1 is read when the callback runs, not when it is registered,
                // so it must be assigned before the first tap on the top-level list.
                mProductCateAdapter1.setProductCateModelList(productCateModel.child);
                mProductCateModel = productCateModel;
            }
        });

        // productCateRep is dereferenced here, so it must not be null.
        mProductCateAdapter.setProductCateModelList(productCateRep.data);

        RecyclerView areaRecycler = view.findViewById(R.id.area_recycle);
        areaRecycler.setLayoutManager(new LinearLayoutManager(context));
        mProductCateAdapter1 = new ProductCateAdapter(context);
        areaRecycler.setAdapter(mProductCateAdapter1);


        mProductCateAdapter1.setOnProductCateSelectListener(new ProductCateAdapter.OnProductCateSelectListener() {
            @Override
            public void onProductCateSelect(ProductCateRep.ProductCateModel productCateModel, int position) {
                mProductCateModel = productCateModel;
            }
        });

        view.findViewById(R.id.reset).setOnClickListener(this);
        view.findViewById(R.id.sure).setOnClickListener(this);
        view.findViewById(R.id.bottom_view).setOnClickListener(this);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        //默认尺寸 全屏展示
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bottom_view) {
            dismiss();

        } else if (i == R.id.reset) {
            // Reset returns the top list to its initial state through the adapter, empties the
            // child list, and drops the recorded category. Each adapter is redrawn explicitly
            // after its change.
            mProductCateAdapter.reset();
            mProductCateAdapter.notifyDataSetChanged();
            mProductCateAdapter1.clear();
            mProductCateAdapter1.notifyDataSetChanged();
            mProductCateModel = null;

        } else if (i == R.id.sure) {
            // Confirm reports the current record, possibly null, and leaves the popup open.
            if (mOnProductCateSelectListener != null) {
                mOnProductCateSelectListener.onProductCateSelect(mProductCateModel);
            }

        }
    }


    public interface OnProductCateSelectListener {
        void onProductCateSelect(ProductCateRep.ProductCateModel productCateModel);
    }

}
