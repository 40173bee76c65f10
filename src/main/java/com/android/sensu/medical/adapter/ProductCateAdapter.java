/*
 * Shows a list of product categories as selectable text rows. The caller hands over a list with
 * setProductCateModelList, and the selection state lives on the model objects themselves, so it is
 * shared with whoever else holds that list. Clicking a row clears the flag on every category and
 * on each of its direct children, calls the listener, then flags the clicked category and redraws.
 * After a click, only that one top-level entry is flagged.
 */
package com.android.sensu.medical.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.ProductCateRep;

import java.util.List;

public class ProductCateAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * Held by reference and not copied, so clear() and reset() change the caller's list and its
     * models directly.
     */
    private List<ProductCateRep.ProductCateModel> mProductCateModelList;
    private OnProductCateSelectListener mOnProductCateSelectListener;
    public ProductCateAdapter(Context context){
        this.mContext = context;
    }
    /**
     * Replaces the list and redraws every row; passing null makes getItemCount return 0.
     */
    public void setProductCateModelList(List<ProductCateRep.ProductCateModel> list){
        this.mProductCateModelList = list;
        notifyDataSetChanged();
    }
    /**
     * Empties the held list in place, which empties the caller's list too because it is the same
     * object; it does not call notifyDataSetChanged itself.
     */
    public void clear(){
        if(mProductCateModelList != null){
            mProductCateModelList.clear();
        }
    }
    public void setOnProductCateSelectListener(OnProductCateSelectListener onProductCateSelectListener){
        this.mOnProductCateSelectListener = onProductCateSelectListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false takes layout params from the
        // RecyclerView without adding the view to it.
        return new ProductCateAdapter.ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.hospital_choose_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProductCateAdapter.ChildViewHolder childViewHolder = (ProductCateAdapter.ChildViewHolder) holder;
        final ProductCateRep.ProductCateModel productCateModel = mProductCateModelList.get(position);
        childViewHolder.mName.setText(productCateModel.title);
        // The model's flag sets the TextView's selected state, so a recycled view shows the state
        // of its new item rather than the old one.
        childViewHolder.mName.setSelected(productCateModel.isSelect);
        // A new listener replaces the one left on a recycled view; it keeps the model and position
        // as they were when this row was bound.
        childViewHolder.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reset runs before the callback, so the listener sees every flag cleared; the
                // clicked model is flagged only after the callback returns.
                reset();
                if(mOnProductCateSelectListener != null){
                    mOnProductCateSelectListener.onProductCateSelect(productCateModel, position);
                }
                productCateModel.isSelect = true;
                // A full redraw is needed so the previously selected row repaints as unselected.
                notifyDataSetChanged();
            }
        });
    }
    /**
     * Clears isSelect on each category and on each direct child, but deeper levels are left as
     * they are. A list must be set before this is called, because the loop dereferences it.
     */
    public void reset(){
        for(ProductCateRep.ProductCateModel productCateModel:mProductCateModelList){
            productCateModel.isSelect = false;
            for(ProductCateRep.ProductCateModel productCateModel1:productCateModel.child){
                productCateModel1.isSelect = false;
            }
        }
    }
    @Override
    public int getItemCount() {
        // Null-safe so the adapter can be attached before any data arrives.
        return mProductCateModelList == null ? 0:mProductCateModelList.size();
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{
        TextView mName;
        public ChildViewHolder(View itemView) {
            super(itemView);
            mName = (TextView)itemView.findViewById(R.id.name);
        }
    }
    /**
     * Called on a row click with the model and the position captured at bind time.
     */
    public interface OnProductCateSelectListener{
        void onProductCateSelect(ProductCateRep.ProductCateModel productCateModel, int position);
    }
}
