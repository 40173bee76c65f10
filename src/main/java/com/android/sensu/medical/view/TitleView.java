/*
 * A title bar whose back button finishes the hosting activity, with setters for the title text, an
 * optional right-side image with its own click handler, and the back button's visibility. The
 * view's context is cast to Activity, so it must be created with an Activity context.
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

public class TitleView extends RelativeLayout{
    public TitleView(Context context) {
        super(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listener is attached after inflation because the back child view only exists from
        // this point.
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
     * Each call makes sub_img visible, sets its image and replaces any earlier click listener; the
     * resId must be a drawable resource.
     */
    public void setSubImg(int resId,OnClickListener onClickListener){
        findViewById(R.id.sub_img).setVisibility(VISIBLE);
        ((ImageView)findViewById(R.id.sub_img)).setImageResource(resId);
        findViewById(R.id.sub_img).setOnClickListener(onClickListener);
    }

    public void isBackShow(boolean index) {
        // GONE removes the back button from layout, so it leaves no empty space on the left.
        findViewById(R.id.back).setVisibility(index ? VISIBLE : GONE);
    }
}
