/*
 * Shows doctor tags as plain labels in a flow layout, one inflated tag view per string; the tags
 * have no click handling.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.widget.FlowLayout;

public class DoctorMarkersView extends FlowLayout{
    public DoctorMarkersView(Context context) {
        super(context);
    }

    public DoctorMarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoctorMarkersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarkers(String[] markers){
        // Old tags are removed first, so each call replaces the set, and an empty array clears the
        // view.
        removeAllViews();
        for (int i = 0; i < markers.length; i++){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.doctor_detail_tag_item, null);
            ((TextView) view.findViewById(R.id.tag_name)).setText(markers[i]);
            addView(view);
        }
    }
}
