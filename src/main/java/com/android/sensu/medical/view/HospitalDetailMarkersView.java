/*
 * Fills a flow layout with one tag view per string, each inflated from hospital_detail_mark_item,
 * replacing whatever tags it held before.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.widget.FlowLayout;

public class HospitalDetailMarkersView extends FlowLayout {
    public HospitalDetailMarkersView(Context context) {
        super(context);
    }

    public HospitalDetailMarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HospitalDetailMarkersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarkers(String[] strings) {
        // Clearing first makes each call a full replacement rather than an append. An empty array
        // leaves the view empty, and a null array throws at strings.length.
        removeAllViews();
        for (int i = 0; i < strings.length; i++) {
            // Inflating with a null parent drops the item root's layout attributes, so addView
            // gives each tag the container's default layout params.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.hospital_detail_mark_item,null);
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(strings[i]);
            addView(view);
        }
    }
}
