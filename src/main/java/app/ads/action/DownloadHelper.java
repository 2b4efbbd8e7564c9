/*
 * Starts APK downloads through the system DownloadManager and avoids enqueueing the same URL again
 * while it is still running. startDownload normalizes the URL and asks isDownloadNeeded, which
 * looks the URL up in the shared downloadIds map and queries its status through getDownloadStatus.
 * It then enqueues the request, registers an InstallReceiver for the completion broadcast and
 * records the new id under the URL.
 */
package app.ads.action;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.ad.adcaffe.download.InstallReceiver;

import app.etl.params.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 开始下载
 */
public class DownloadHelper {
    /**
     * Keyed by the normalized download URL and holding the latest DownloadManager id for it. A new
     * download overwrites the entry; this class never removes one.
     */
    public static final Map<String, Long> downloadIds = new HashMap<>();

    /**
     * Reads COLUMN_STATUS from the row matching downloadId. Returns -1 when the manager has no
     * such row, for example after the download was removed.
     */
    public static int getDownloadStatus(final Context context, final long downloadId) {
        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        final Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            c.close();
            Logger.log("DOWNLOAD_STATUS",String.valueOf(status));

            return status;
        }
        c.close();
        Logger.log("AUTOMATION_DOWNLOAD","DEFAULT");

        return -1;
    }

    public static void registerInstallReceiver(Context context, long downloadId, String downloadUrl) {
        final IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context so the receiver outlives the calling component.
        // One receiver is added for each started download.
        context.getApplicationContext().registerReceiver(new InstallReceiver(downloadId, downloadUrl), intentFilter);
    }

    public static void startDownload(final Context context, final String url, final String description, final String appName) {
        if (!isDownloadSupported()) {
            return;
        }

        if (url == null || url.isEmpty()) {
            return;
        }

        String formattedUrl = url.trim();
        final String downloadUrl = formattedUrl.startsWith("http") ? formattedUrl : "http://" + formattedUrl;
        if (!isDownloadNeeded(context, downloadUrl)) return;

        DownloadManager.Request request;
        try {
            // The Request constructor throws for URIs it cannot download, such as non-http
            // schemes; the download is then skipped silently.
            request = new DownloadManager.Request(Uri.parse(downloadUrl));
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }
        request.setTitle(appName);
        request.setDescription(description);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // Every download targets the same file name, download.apk, in the public download
        // directory.
        request.setDestinationInExternalPublicDir("download", "download.apk");
        DownloadManager manager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        final long cDownloadId = manager.enqueue(request);

        registerInstallReceiver(context, cDownloadId, downloadUrl);

        downloadIds.put(downloadUrl, cDownloadId);
        Toast.makeText(context, "正在为您下载" + appName, Toast.LENGTH_LONG).show();
    }

    public static boolean isDownloadSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * True unless the same URL already has a recorded id whose download is currently running.
     * Pending, paused, finished or failed downloads are enqueued again.
     */
    public static boolean isDownloadNeeded(final Context context, final String url) {
        return url != null &&
                !(downloadIds.containsKey(url) &&
                        downloadIds.get(url) != null &&
                        isDownloadRunning(context, downloadIds.get(url)));
    }

    public static boolean isDownloadRunning(final Context context, final long downloadId) {
        return getDownloadStatus(context, downloadId) == DownloadManager.STATUS_RUNNING;
    }
}
