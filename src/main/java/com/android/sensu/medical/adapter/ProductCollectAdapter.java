/*
 * Lists a user's collected products, page by page. The first response is kept as is, and the items
 * of each later response are appended to its list, so the rows grow as pages load. Each row shows
 * the name, the price, the comma-split selling points, the store name and the photo. Tapping a row
 * starts PEActivity with the item's id.
 */
package com.android.sensu.medical.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.PEActivity;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.ProductCollectRep;
import com.android.sensu.medical.view.ProductMarkersView;

public class ProductCollectAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * The first response received; later pages are merged into its data.items, so this object
     * keeps growing.
     */
    private ProductCollectRep mProductCollectRep;
    public ProductCollectAdapter(Context context){
        this.mContext = context;
    }
    /**
     * For example, a first call with 10 items stores that response, and a second call with 5 items
     * appends them, giving 15 rows. Only the items of later responses are kept; their other fields
     * are dropped.
     */
    public void setProductCollectRep(ProductCollectRep productCollectRep){
        if(mProductCollectRep == null){
            mProductCollectRep = productCollectRep;
        }else{
            mProductCollectRep.data.items.addAll(productCollectRep.data.items);
        }
        notifyDataSetChanged();
    }
    /**
     * Empties the accumulated items but keeps the response object, so the next
     * setProductCollectRep appends to it instead of replacing it.
     */
    public void clear(){
        if(mProductCollectRep != null){
            mProductCollectRep.data.items.clear();
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.product_item,null);
        ProductCollectAdapter.ChildViewHolder childViewHolder = new ProductCollectAdapter.ChildViewHolder(view);
        return childViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductCollectAdapter.ChildViewHolder childViewHolder = (ProductCollectAdapter.ChildViewHolder) holder;
        final ProductCollectRep.ProductCollectItem productItem = mProductCollectRep.data.items.get(position);
        childViewHolder.mName.setText(productItem.name);
        // The yuan sign is put in front of the raw sale_price text, with no number formatting.
        childViewHolder.mSalePrice.setText("¥" + productItem.sale_price);
        // Each comma-separated part becomes one marker; for example, "a,b" gives two markers.
        childViewHolder.mSellPoint.setMarkers(productItem.selling_point.split(","));
        // A null or empty store name is shown as blank text.
        childViewHolder.mStoreUserName.setText(TextUtils.isEmpty(productItem.store_user_name) ? "" : productItem.store_user_name);
        ImageUtils.loadImageView(mContext,productItem.photo,childViewHolder.mImage,R.drawable.resouce_1);
        childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item's id as goods_id; the cast below needs the adapter's Context to
                // be an Activity for the slide-in transition.
                mContext.startActivity(new Intent(mContext, PEActivity.class)
                        .putExtra("goods_id",productItem.id));
                ((Activity) mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }
    @Override
    public int getItemCount() {
        // Zero until the first response has been set.
        return mProductCollectRep == null ? 0 : mProductCollectRep.data.items.size();
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{
        LinearLayout mItem;
        ImageView mImage;
        TextView mName;
        TextView mSalePrice;
        ProductMarkersView mSellPoint;
        TextView mStoreUserName;
        public ChildViewHolder(View view){
            super(view);
            mItem = view.findViewById(R.id.item);
            mImage = view.findViewById(R.id.image);
            mName = view.findViewById(R.id.name);
            mSalePrice = view.findViewById(R.id.sale_price);
            mSellPoint = view.findViewById(R.id.product_marker_view);
            mStoreUserName = view.findViewById(R.id.store_user_name);

        }
    }
}
