/*
 * Builds one row per journey item by inflating a layout, putting the title and description on two
 * lines, loading the category icon, and showing a tip button only when the item has tips. Tapping
 * that button opens a dialog with the item's tips. Each call to setJourneyItems replaces all the
 * rows.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.image.ImageUtils;
import com.android.sensu.medical.response.ProductDetailRep;
import com.android.sensu.medical.view.pop.ImpHintDialog;

import java.util.List;

public class ProductJourneyItemView extends LinearLayout {
    public ProductJourneyItemView(Context context) {
        super(context);
    }

    public ProductJourneyItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductJourneyItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setJourneyItems(List<ProductDetailRep.JourneyItem> journeyItems) {
        // Clears the old rows so that calling this again does not add a second set beneath the
        // first.
        removeAllViews();
        for (int i = 0; i < journeyItems.size(); i++) {
            // final so the click listener below can capture this item and show its own tips.
            final ProductDetailRep.JourneyItem journeyItem = journeyItems.get(i);

            // With a null parent, the layout_ attributes on the root of the inflated layout are
            // ignored, and addView gives the row default LinearLayout params.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.product_journey_item1, null);
            ((TextView) itemView.findViewById(R.id.content)).setText(journeyItem.title + "\n" + journeyItem.desc);
            ImageUtils.loadImageView(getContext(), journeyItem.category_icon, (ImageView) itemView.findViewById(R.id.icon));
            // INVISIBLE rather than GONE keeps the tip's space, so rows with and without tips lay
            // out alike. An invisible view receives no clicks, so the listener only fires when
            // tips exist.
            itemView.findViewById(R.id.tip).setVisibility(
                    TextUtils.isEmpty(journeyItem.tips)
                            ? INVISIBLE : VISIBLE);
            itemView.findViewById(R.id.tip).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImpHintDialog hintDialog = new ImpHintDialog(getContext());
                    hintDialog.setTips(journeyItem.tips);
                    hintDialog.show();
                }
            });
            addView(itemView);
        }


    }
}
