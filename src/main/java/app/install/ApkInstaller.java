/*
 * Installs a promoted app from a locally stored APK, or starts a download service when the APK is
 * not yet on disk. installOrDownload looks for <external files dir>/promotion/<pkg>.apk. It passes
 * an existing file to installApk and otherwise hands the package name and URL to the download
 * service. Nothing happens if the package is already installed.
 */
package app.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.ipc.DownloadService;
import com.cyvovia.normetec.unity.support.NativeAPI;

import java.io.File;

public class ApkInstaller {

    public static void installApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".promotion.fileProvider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // setFlags replaces any existing flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        String log = "apkUri: " + apkUri;
        context.startActivity(intent);
    }

    public static void installOrDownload(Context context, String pkg, String url) {
        String log;
        if (!NativeAPI.isAppInstalled(pkg)) {
            String filePath = HSApplication.getAppContext().getExternalFilesDir("") + "/promotion/" + pkg + ".apk";
            File file = new File(filePath);
            if (file.exists()) {
                installApk(context, file);
                log = "File exist, install apk, " + filePath;
            } else {
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("download_pkg_name", pkg);
                intent.putExtra("download_url", url);
                context.startService(intent);
                log = "File not exist, download apk, " + filePath;
            }
        } else {
            log = "App is installed, " + pkg;
        }
    }
}
