/*
 * Lays out up to four marker labels in a wrapping flow, one inflated text item per non-empty
 * string, replacing any labels already shown.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.nex3z.flowlayout.FlowLayout;

public class ProductMarkersView extends FlowLayout {
    private static final int MAX_CHILD_COUNT = 4;

    public ProductMarkersView(Context context) {
        super(context);
    }

    public ProductMarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarkers(String markers[]) {
        setMarkers(markers, true);
    }

    public void setMarkers(String markers[], boolean l) {
        removeAllViews();
        // Only the first four array slots are checked, and empty ones are skipped without pulling
        // in later entries. For {"a", "", "b", "c", "d"} the view shows a, b and c, because "d"
        // sits at index 4. A null array throws here on markers.length.
        int count = Math.min(MAX_CHILD_COUNT, markers.length);
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(markers[i])) continue;
            View markerItem = LayoutInflater.from(getContext()).inflate(R.layout.product_mark_item, null);
            ((TextView) markerItem.findViewById(R.id.name)).setText(markers[i]);
            addView(markerItem);
        }
    }
}
