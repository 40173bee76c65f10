/*
 * Full-screen photo source chooser. Its two photo options forward to an OnPhotoClickListener, and
 * its top area and cancel button close it.
 */
package com.android.sensu.medical.view.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sensu.medical.R;

/**
 * Description：选择图片
 */
public class PhotoSelectPop extends PopupWindow implements View.OnClickListener {

    /**
     * Called without a null check, so it must be non-null whenever a photo option is tapped.
     */
    public OnPhotoClickListener mOnPhotoClickListener;

    public PhotoSelectPop(Context context, OnPhotoClickListener onPhotoClickListener) {
        mOnPhotoClickListener = onPhotoClickListener;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_photo_select, null);
        view.findViewById(R.id.take_photo).setOnClickListener(this);
        view.findViewById(R.id.pre_picture).setOnClickListener(this);
        view.findViewById(R.id.top).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        //默认尺寸 全屏展示
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The two photo options only notify the listener and do not dismiss the popup.
        if (i == R.id.take_photo) {
            mOnPhotoClickListener.onTakePhotoListener();

        } else if (i == R.id.pre_picture) {
            mOnPhotoClickListener.onPrePictureListener();
        } else if (i == R.id.top || i == R.id.cancel) {
            dismiss();
        }
    }


    public interface OnPhotoClickListener {
        void onTakePhotoListener();

        void onPrePictureListener();
    }

}
