/*
 * A title bar like TitleView, used with a different back icon. The back button finishes the
 * hosting activity, which requires an Activity context. Setters change the title, the back image
 * and whether the back button is shown.
 */
package com.android.sensu.medical.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sensu.medical.R;

public class TitleViewWhite extends RelativeLayout{
    public TitleViewWhite(Context context) {
        super(context);
    }

    public TitleViewWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleViewWhite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The click handler casts the context to Activity and finishes it, closing the current
        // screen.
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).finish();
            }
        });
    }

    public void setTitle(String title){
        ((TextView)findViewById(R.id.title_name)).setText(title);
    }

    /**
     * The cast requires the back view in the layout to be an ImageView; resId must be a drawable
     * resource.
     */
    public void setBackIcon(int resId) {
        ((ImageView)findViewById(R.id.back)).setImageResource(resId);
    }

    public void isBackShow(boolean index) {
        // GONE rather than INVISIBLE, so a hidden back button takes no space.
        findViewById(R.id.back).setVisibility(index ? VISIBLE : GONE);
    }
}
