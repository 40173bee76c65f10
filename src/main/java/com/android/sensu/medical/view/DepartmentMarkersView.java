/*
 * Fills a flow layout with one tappable tag per department child, labelled with its title. Each
 * call replaces the previous tags. Tapping a tag opens the doctor search screen for that
 * department's id with a slide-in transition.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.activity.FindDoctorActivity;
import com.android.sensu.medical.response.DepartmentRep;
import com.android.sensu.medical.widget.FlowLayout;

import java.util.List;

public class DepartmentMarkersView extends FlowLayout{
    public DepartmentMarkersView(Context context) {
        super(context);
    }

    public DepartmentMarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DepartmentMarkersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMarkers(final List<DepartmentRep.DepartmentChild> departmentChildList){
        // Clearing first makes repeated calls replace tags rather than pile them up; an empty list
        // leaves the layout empty.
        removeAllViews();
        for (int i = 0; i < departmentChildList.size(); i++){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.department_mark_item, null);
            ((TextView) view.findViewById(R.id.department_name)).setText(departmentChildList.get(i).title);
            // The loop index is copied into a final local so each listener looks up its own
            // department; for example, the second tag sends the id at index 1.
            final int index = i;
            view.findViewById(R.id.department_name).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast for the transition requires the view's context to be an Activity.
                    getContext().startActivity(new Intent(getContext(), FindDoctorActivity.class)
                    .putExtra("department_id", departmentChildList.get(index).id));
                    ((Activity)getContext()).overridePendingTransition(R.anim.in_right, R.anim.anim_no);
                }
            });
            addView(view);
        }
    }
}
