/*
 * Displays an order remark, or shows the empty view in its place when the remark is null or empty.
 * setRemark relies on child views that exist only after inflation.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;

public class OrderRichengView extends LinearLayout {
    public OrderRichengView(Context context) {
        super(context);
    }

    public OrderRichengView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderRichengView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRemark(String remark) {
        // TextUtils.isEmpty treats null and "" alike, so both show the empty view; whitespace-only
        // text still counts as a remark.
        if (TextUtils.isEmpty(remark)) {
            findViewById(R.id.empty_view).setVisibility(VISIBLE);
            findViewById(R.id.remark).setVisibility(GONE);
        } else {
            findViewById(R.id.empty_view).setVisibility(GONE);
            findViewById(R.id.remark).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.remark)).setText(remark);
        }
    }
}
