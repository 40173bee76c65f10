/*
 * Grants and revokes read/write access to content URIs served by the app's FileProvider.
 * getFileProviderAuthority scans the app's declared providers for a FileProvider whose authority
 * has the update suffix. revokeUriPermission(File) uses that authority to build a content URI for
 * each direct child of a directory, then revokes each one through the Uri overload.
 * grantUriPermission gives access to every package that has an activity matching an intent. Every
 * method goes through AppUtil.sApp, so it has to be non-null before any call.
 */
package com.android.sensu.medical.utils.download;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * Returns the first matching authority. Returns null when no provider matches or the package
     * lookup throws, and callers such as revokeUriPermission(File) treat that null as nothing to
     * do.
     */
    public static String getFileProviderAuthority() {
        try {
            PackageInfo packageInfo = AppUtil.sApp.getPackageManager().getPackageInfo(AppUtil.sApp.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = packageInfo.providers;
            for (ProviderInfo provider : providers) {
                if (FileProvider.class.getName().equals(provider.name)) {
                    // The suffix picks out the update provider when several FileProviders are
                    // declared: an authority ending in ".bga_update.file_provider" matches, while
                    // one ending in ".fileprovider" is skipped.
                    if (provider.authority.endsWith(".bga_update.file_provider")) {
                        return provider.authority;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return null;
    }

    static void grantUriPermission(Intent intent, Uri uri) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones a plain startActivity could launch. Each such package gets both read and write
        // access, so whichever one handles the intent can open the uri.
        List<ResolveInfo> installerList = AppUtil.sApp.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : installerList) {
            String packageName = resolveInfo.activityInfo.packageName;
            AppUtil.sApp.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    static void revokeUriPermission(File file) {
        // Returns early, before the authority lookup, for a null file, a non-directory (listFiles
        // gives null) or an empty directory. Only direct children are handled; nested folders get
        // no recursion.
        if (file == null || file.listFiles() == null || file.listFiles().length == 0) {
            return;
        }
        String authority = getFileProviderAuthority();
        if (TextUtils.isEmpty(authority)) {
            return;
        }
        for (File subFile : file.listFiles()) {
            revokeUriPermission(FileProvider.getUriForFile(AppUtil.sApp, authority, subFile));
        }
    }

    static void revokeUriPermission(Uri uri) {
        if (uri == null) {
            return;
        }
        // Removes the same read and write flags that grantUriPermission adds, so a uri granted
        // there can be fully withdrawn here.
        AppUtil.sApp.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

}
