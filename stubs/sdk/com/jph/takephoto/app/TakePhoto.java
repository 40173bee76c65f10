// Stand-in for the TakePhoto library (com.jph.takephoto, not served): picks an image from the camera or the gallery
// through the system intents and reports the picked file.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Takes a photo into the file of outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    /** Takes a photo into the file of outPutUri, then crops it. */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Picks an existing image. */
    void onPickFromGallery();

    /** Picks an existing image, copies it into the file of outPutUri, then crops it. */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /** Scales the picked image down to the given size; the result is the image's compress path. */
    void onEnableCompress(CompressConfig config);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
