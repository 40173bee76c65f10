/*
 * Binds a list of product search results to rows that show name, sale price, selling point, store
 * user name and photo. Tapping a row opens PEActivity with the product's id in the goods_id extra.
 * The caller supplies the list through setProductItemList, which redraws every row, and
 * getItemCount reports zero until a list is set.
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

import java.util.List;

public class SearchProductAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private List<ProductRep.ProductItem> mProductItemList;


    public SearchProductAdapter(Context context){
        this.mContext = context;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so later edits to that list appear
     * only after another notify call.
     */
    public void setProductItemList(List<ProductRep.ProductItem> list){
        this.mProductItemList = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_width and layout_height from the XML are
        // not applied to the row.
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.search_product_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       final ChildViewHolder childHolder = (ChildViewHolder) holder;
       final ProductRep.ProductItem productItem = mProductItemList.get(position);
       childHolder.mName.setText(productItem.name);
       childHolder.mSalePrice.setText(productItem.sale_price);
       childHolder.mSellPoint.setText(productItem.selling_point);
       // A null or empty store user name is shown as an empty string.
       childHolder.mStoreUserName.setText(TextUtils.isEmpty(productItem.store_user_name) ? "" : productItem.store_user_name);
       ImageUtils.loadImageView(mContext,productItem.photo,childHolder.mImage,R.drawable.resouce_1);

        // The listener captures this bind's item, so a recycled row is pointed at its new product
        // each time it is bound.
        childHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast on the next line requires the adapter's Context to be an Activity, and
                // any other Context throws ClassCastException. The transition is set right after
                // startActivity so it applies to this launch.
                mContext.startActivity(new Intent(mContext,PEActivity.class)
                        .putExtra("goods_id",productItem.id));
                ((Activity)mContext).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProductItemList == null ? 0 : mProductItemList.size();
    }

    class ChildViewHolder extends RecyclerView.ViewHolder{

        LinearLayout mItem;
        ImageView mImage;
        TextView mName;
        TextView mSalePrice;
        TextView mSellPoint;
        TextView mStoreUserName;

        public ChildViewHolder(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.item);
            mImage = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name);
            mSalePrice = itemView.findViewById(R.id.sale_price);
            mSellPoint = itemView.findViewById(R.id.sell_point);
            mStoreUserName = itemView.findViewById(R.id.store_user_name);
        }
    }
}
