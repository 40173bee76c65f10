package com.android.sensu.medical.utils;

import android.net.Uri;
import android.view.View;

import com.android.sensu.medical.R;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.CompressConfig;
import com.jph.takephoto.model.CropOptions;

import java.io.File;

/**
 * Hands a camera or gallery pick to TakePhoto. The picked image is scaled to the given size, and
 * cropped to it when crop is set. Results come back through the activity's takeSuccess.
 */
public class CustomHelper {
    private final View mRootView;
    private final int mWidth;
    private final int mHeight;
    private final boolean mCrop;

    private CustomHelper(View rootView, int width, int height, boolean crop) {
        mRootView = rootView;
        mWidth = width;
        mHeight = height;
        mCrop = crop;
    }

    public static CustomHelper of(View rootView, String width, String height, boolean crop) {
        return new CustomHelper(rootView, Integer.parseInt(width), Integer.parseInt(height), crop);
    }

    /**
     * btnPickByTake takes a photo, btnPickBySelect picks from the gallery.
     */
    public void onClick(View view, TakePhoto takePhoto) {
        File file = new File(mRootView.getContext().getCacheDir(), "photo/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        CropOptions cropOptions = mCrop ? new CropOptions(mWidth, mHeight) : null;
        takePhoto.onEnableCompress(new CompressConfig(Math.max(mWidth, mHeight)));
        if (view.getId() == R.id.btnPickByTake) {
            if (mCrop) {
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
            } else {
                takePhoto.onPickFromCapture(imageUri);
            }
        } else if (view.getId() == R.id.btnPickBySelect) {
            if (mCrop) {
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
            } else {
                takePhoto.onPickFromGallery();
            }
        }
    }
}
