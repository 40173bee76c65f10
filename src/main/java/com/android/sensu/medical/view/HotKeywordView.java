/*
 * Renders the hot search keywords of a response as clickable tags in a flow layout. The tapped
 * keyword's data object is reported to an optional listener. setMarkers rebuilds all tags on each
 * call. The listener can be set before or after, since it is read only at click time.
 */
package com.android.sensu.medical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sensu.medical.R;
import com.android.sensu.medical.response.HotKeywordRep;
import com.android.sensu.medical.widget.FlowLayout;

public class HotKeywordView extends FlowLayout {

    private OnItemClick mOnItemClick;

    public HotKeywordView(Context context) {
        super(context);
    }

    public HotKeywordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotKeywordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.mOnItemClick = onItemClick;
    }

    public void setMarkers(final HotKeywordRep hotKeywordRep) {
        removeAllViews();
        for (int i = 0; i < hotKeywordRep.data.size(); i++) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.hospital_mark_item,null);
            TextView textView = (TextView) view.findViewById(R.id.name);
            textView.setText(hotKeywordRep.data.get(i).content);
            // The index and the response are captured per tag, so a click reports the item from
            // the response that built that tag.
            final int finalI = i;
            // Only the inner name view gets the listener, not the root of the inflated item.
            view.findViewById(R.id.name).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, taps are ignored.
                    if(mOnItemClick != null) {
                        mOnItemClick.onItemClick(hotKeywordRep.data.get(finalI));
                    }
                }
            });
            addView(view);
        }
    }

    public interface OnItemClick {
        void onItemClick(HotKeywordRep.HotKeywordData data);
    }
}
