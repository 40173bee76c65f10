/*
 * Fills itself with one inflated row per journey item, replacing any earlier rows on each setData
 * call. Each row shows the title and desc on two lines, loads the category icon, and has a tip
 * button that opens an ImpHintDialog with that item's tips.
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
import com.android.sensu.medical.response.OrderJourneyRep;
import com.android.sensu.medical.view.pop.ImpHintDialog;

import java.util.List;

public class OrderPlanItemView extends LinearLayout {
    public OrderPlanItemView(Context context) {
        super(context);
    }

    public OrderPlanItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderPlanItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(List<OrderJourneyRep.JourneyItem> journeyItems) {
        // Clearing first means repeated calls show only the latest list instead of adding to it.
        removeAllViews();
        for (int i = 0; i < journeyItems.size(); i++) {
            final OrderJourneyRep.JourneyItem journeyItem = journeyItems.get(i);
            // Inflated without a parent, so the row's layout params come from addView's defaults
            // rather than from the layout root.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.order_plan_item1, null);
            ((TextView) view.findViewById(R.id.content)).setText(journeyItem.title + "\n" + journeyItem.desc);
            ImageUtils.loadImageView(getContext(), journeyItem.category_icon, (ImageView) view.findViewById(R.id.icon));
            // INVISIBLE rather than GONE keeps the tip slot's space, so rows line up whether or
            // not they have tips.
            view.findViewById(R.id.tip).setVisibility(TextUtils.isEmpty(journeyItem.tips) ? INVISIBLE : VISIBLE);
            // journeyItem is a final local for each pass, so each listener shows its own row's
            // tips.
            view.findViewById(R.id.tip).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImpHintDialog impHintDialog = new ImpHintDialog(getContext());
                    impHintDialog.setTips(journeyItem.tips);
                    impHintDialog.show();
                }
            });
            addView(view);
        }
    }
}
