package com.android.sensu.medical.utils.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Downloads the app update over OkHttp and hands it to the system installer.
 */
public class BGAUpgradeUtil {

    private static final String MIME_APK = "application/vnd.android.package-archive";

    private static final Subject<BGADownloadProgressEvent, BGADownloadProgressEvent> sProgress =
            new SerializedSubject<>(PublishSubject.<BGADownloadProgressEvent>create());

    /**
     * Progress of the running download, on the main thread. Only events after subscribing arrive;
     * a slow subscriber sees the latest one.
     */
    public static Observable<BGADownloadProgressEvent> getDownloadProgressEventObservable() {
        return sProgress.onBackpressureLatest().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Downloads url to "VERSION.apk" in the app's cache, after deleting earlier
     * downloads. The file arrives on the main thread; the download runs on the io scheduler.
     */
    public static Observable<File> downloadApkFile(final String url, final String version) {
        return Observable.fromCallable(() -> download(url, version))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static File download(String url, String version) throws IOException {
        File dir = new File(AppUtil.sApp.getExternalCacheDir() != null
                ? AppUtil.sApp.getExternalCacheDir() : AppUtil.sApp.getCacheDir(), "upgrade_apk");
        // Installers may still hold read access to an old download; take it back before deleting.
        PermissionUtil.revokeUriPermission(dir);
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        dir.mkdirs();
        File apk = new File(dir, version + ".apk");
        File part = new File(dir, version + ".apk.part");

        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            long total = body.contentLength();
            long received = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    received += n;
                    // An event per whole percent, and none when the size is unknown.
                    int percent = total > 0 ? (int) (received * 100 / total) : -1;
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        sProgress.onNext(new BGADownloadProgressEvent(total, received));
                    }
                }
            }
        }
        if (!part.renameTo(apk)) {
            throw new IOException("cannot rename " + part);
        }
        return apk;
    }

    /**
     * Opens the system installer on apk. From Android N on the file goes out as a content URI of
     * the app's update FileProvider, readable by every installer.
     */
    public static void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(AppUtil.sApp, PermissionUtil.getFileProviderAuthority(), apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, MIME_APK);
            PermissionUtil.grantUriPermission(intent, uri);
        } else {
            uri = Uri.fromFile(apk);
            intent.setDataAndType(uri, MIME_APK);
        }
        AppUtil.sApp.startActivity(intent);
    }
}
