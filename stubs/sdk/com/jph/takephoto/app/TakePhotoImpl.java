// Stand-in for the TakePhoto library (com.jph.takephoto, not served): starts the camera or gallery intent, turns the
// returned image into a file path, and crops/scales it with android.graphics when asked.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.model.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.PermissionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the TakePhoto library, which opens a crop screen where the user chooses the area, this
 * stub crops without asking and shrinks only by pixel size, never by file size.
 */
public class TakePhotoImpl implements TakePhoto {
    private static final int REQUEST_CAPTURE = 0x7A01;
    private static final int REQUEST_GALLERY = 0x7A02;
    private static final String KEY_URI = "takephoto_out_uri";
    private static final String KEY_CROP = "takephoto_crop";
    private static final String KEY_COMPRESS = "takephoto_compress";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private PermissionManager.TPermissionType permissionType;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Told by TakePhotoInvocationHandler before each call; a pick waits while permissions are asked for. */
    public void permissionNotify(PermissionManager.TPermissionType type) {
        permissionType = type;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        capture(outPutUri, null);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        capture(outPutUri, options);
    }

    @Override
    public void onPickFromGallery() {
        gallery(null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        gallery(outPutUri, options);
    }

    @Override
    public void onEnableCompress(CompressConfig config) {
        compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_URI);
            cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP);
            compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_URI, outPutUri);
        outState.putSerializable(KEY_CROP, cropOptions);
        outState.putSerializable(KEY_COMPRESS, compressConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail(new TResult(), "选择图片失败");
            return;
        }
        String path = requestCode == REQUEST_CAPTURE ? capturedPath() : pickedPath(data);
        if (path == null) {
            listener.takeFail(new TResult(), "没有获取到图片");
            return;
        }
        listener.takeSuccess(TResult.of(new TImage(path, process(path))));
    }

    private void capture(Uri outPutUri, CropOptions options) {
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            return;
        }
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        File file = new File(outPutUri.getPath());
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, shareableUri(file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(), "没有可用的相机");
        }
    }

    private void gallery(Uri outPutUri, CropOptions options) {
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            return;
        }
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
            } catch (ActivityNotFoundException e2) {
                listener.takeFail(new TResult(), "没有可用的相册");
            }
        }
    }

    /** A content Uri from the app's FileProvider when it declares one, so the camera app may write the file. */
    private Uri shareableUri(File file) {
        try {
            ProviderInfo[] providers = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (FileProvider.class.getName().equals(provider.name)) {
                        return FileProvider.getUriForFile(activity, provider.authority, file);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            // the file lies outside the provider's paths
        }
        return Uri.fromFile(file);
    }

    private String capturedPath() {
        File file = outPutUri == null ? null : new File(outPutUri.getPath());
        return file != null && file.length() > 0 ? file.getPath() : null;
    }

    /** The picked file itself, or a copy of the picked content in outPutUri's file (or the cache). */
    private String pickedPath(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = outPutUri != null ? new File(outPutUri.getPath())
                : new File(activity.getCacheDir(), "takephoto_pick_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
        return file.getPath();
    }

    /**
     * Crops the centre to the crop size and scales the long side down to the compress limit, writing a JPEG into
     * the cache. Returns the given path when nothing is asked for or the image can't be decoded.
     */
    private String process(String path) {
        if (cropOptions == null && compressConfig == null) {
            return path;
        }
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            return path;
        }
        if (cropOptions != null) {
            int w = image.getWidth();
            int h = image.getHeight();
            // The crop takes the largest centred area with the output's aspect ratio, with no user
            // choice: for a 4000×3000 photo and 600×600 output, cw = min(4000, 3000·600/600) =
            // 3000 and ch = min(3000, 4000·600/600) = 3000, so a 3000×3000 square from x = 500 is
            // scaled to 600×600.
            int cw = Math.max(1, Math.min(w, h * cropOptions.getOutputX() / cropOptions.getOutputY()));
            int ch = Math.max(1, Math.min(h, w * cropOptions.getOutputY() / cropOptions.getOutputX()));
            image = Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, cw, ch);
            image = Bitmap.createScaledBitmap(image, cropOptions.getOutputX(), cropOptions.getOutputY(), true);
        }
        int longSide = Math.max(image.getWidth(), image.getHeight());
        if (compressConfig != null && longSide > compressConfig.getMaxPixel()) {
            float scale = (float) compressConfig.getMaxPixel() / longSide;
            image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        File file = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // Always writes JPEG at quality 90, whereas the library's compression can also lower
            // quality until the file fits a size limit.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return path;
        }
        return file.getPath();
    }
}
