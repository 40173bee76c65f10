package com.android.sensu.medical.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * Decodes the image captcha, plain base64 with or without a "data:image/...;base64," prefix.
     * Returns null when the text is no image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        int comma = base64.indexOf(',');
        if (base64.startsWith("data:") && comma > 0) {
            base64 = base64.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The stored image at path, or null when there is none.
     */
    public static Bitmap getBitmap(String path) {
        return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }

    /**
     * The URL's path without scheme, host and leading slash, e.g. "http://h/a/b.png" gives "a/b.png".
     */
    public static String getFilePathRemoveDomain(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * Saves bitmap as dir + fileName, PNG for picType 0 and JPEG otherwise. A null bitmap is
     * skipped.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String fileName, int picType) {
        if (bitmap == null) {
            return;
        }
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(picType == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
