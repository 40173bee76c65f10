/*
 * Fills a flow layout with one tag per string, each inflated from hospital_mark_item. Every call
 * to setMarkers rebuilds the tags from the given array.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.widget.FlowLayout;

public class HospitalMarkersView extends FlowLayout {
    public HospitalMarkersView(Context context) {
        super(context);
    }

    public HospitalMarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HospitalMarkersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarkers(String[] strings) {
        // Removing all children first means repeated calls replace the tags instead of adding to
        // them. A null array throws at strings.length.
        removeAllViews();
        for (int i = 0; i < strings.length; i++) {
            // With a null parent the item root's layout attributes are not applied, so addView
            // supplies the container's default layout params.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.hospital_mark_item,null);
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(strings[i]);
            addView(view);
        }
    }
}
