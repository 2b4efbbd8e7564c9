/*
 * Launches the system package installer for one DownloadManager download once that download
 * finishes. Each instance is bound to a single download id and unregisters itself on the first
 * matching broadcast, so it acts at most once.
 */
package com.ad.adcaffe.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the package once its download completes (only for our own downloads).
 */
public class InstallReceiver extends BroadcastReceiver {

    public long downloadId;
    public String url;

    public InstallReceiver(long downloadId, String url) {
        this.downloadId = downloadId;
        this.url = url;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the id extra reads as -1, so it is ignored unless downloadId is also
        // -1.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != downloadId) {
            return;
        }
        // Unregistering comes before the uri check, so a failed download also ends the listening.
        context.unregisterReceiver(this);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager returns null when the download did not succeed, and then no installer is
        // opened.
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a receiver's context; the read grant lets
        // the installer open the content uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
