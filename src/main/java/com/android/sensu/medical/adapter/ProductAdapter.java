/*
 * Shows a paged product list from a ProductRep, using the same append-to-first-response scheme as
 * the PE list. Each row shows the name, the price with a ¥ prefix, selling-point markers split
 * from a comma-separated string, the store user name and a photo. Tapping a row opens PEActivity
 * with the product id and a slide-in transition that needs the context to be an Activity.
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
import com.android.sensu.medical.response.ProductRep;
import com.android.sensu.medical.view.ProductMarkersView;

public class ProductAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ProductRep mProductRep;

    public ProductAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The first response becomes the backing object, and later calls append their items to it; for
     * example, pages of 10 and 10 give 20 rows.
     */
    public void setProductRep(ProductRep productRep) {
        if (mProductRep == null){
            mProductRep = productRep;
        }else {
            mProductRep.data.items.addAll(productRep.data.items);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Clears the items without notifying the RecyclerView; the next setProductRep appends into
     * this same emptied list.
     */
    public void clear(){
        if (mProductRep != null){
            mProductRep.data.items.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root means the row root's layout_ attributes are ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.product_item,null);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        final ProductRep.ProductItem productItem = mProductRep.data.items.get(position);
        childViewHolder.mName.setText(productItem.name);
        // For example, a sale_price of "199" shows as "¥199".
        childViewHolder.mSalePrice.setText("¥"+productItem.sale_price);
        // The comma-separated string becomes one marker per part; for example "a,b" gives
        // ["a","b"].
        childViewHolder.mSellPoint.setMarkers(productItem.selling_point.split(","));
        // An empty or null store user name is shown as empty text, which overwrites text left in a
        // recycled holder.
        childViewHolder.mStoreUserName.setText(TextUtils.isEmpty(productItem.store_user_name) ? "" : productItem.store_user_name);
        ImageUtils.loadImageView(mContext,productItem.photo,childViewHolder.mImage,R.drawable.resouce_1);
        childViewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed as the goods_id extra in its own type.
                mContext.startActivity(new Intent(mContext, PEActivity.class).putExtra("goods_id",productItem.id));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        // getItemCount checks only the response for null; it returns 0 before the first
        // setProductRep.
        return mProductRep == null ? 0 : mProductRep.data.items.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder{

        ImageView mImage;
        LinearLayout mItem;
        TextView mName;
        ProductMarkersView mSellPoint;
        TextView mSalePrice;
        TextView mStoreUserName;


        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item);
            mImage = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name);
            mSalePrice = itemView.findViewById(R.id.sale_price);
            mSellPoint = itemView.findViewById(R.id.product_marker_view);
            mStoreUserName = itemView.findViewById(R.id.store_user_name);
        }
    }
}
