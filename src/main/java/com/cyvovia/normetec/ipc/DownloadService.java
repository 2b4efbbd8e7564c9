/*
 * Downloads an APK from a URL passed in the start intent into a "promotion" folder under the app's
 * external files directory, and shows progress in a foreground notification. onStartCommand reads
 * the URL, package name and pre-download flag, builds the target file and notification, checks the
 * file stays inside the folder, and starts a worker thread. The worker runs downloadFile and
 * reports through downloadHandler with codes 4 (started), 2 (progress), 1 (done) and 3 (failed).
 * The handler updates the notification, launches the installer on success, and stops the service
 * after a finish or failure. In pre-download mode notifications and toasts are skipped.
 */
package com.cyvovia.normetec.ipc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import app.install.ApkInstaller;
import app.util.AppPreferences;

import com.tormerio.app.framework.HSApplication;
import com.yqs.cn.jsb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DecimalFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class DownloadService extends Service {

    /**
     * url路径
     **/
    public static String downloadUrl = "";
    /**
     * Advanced by downloadFile on the worker thread and read by the handler to draw progress
     * against totalBytes.
     */
    public int downloadedBytes = 0;
    /**
     * 记录下载包的总大小*
     */
    public int totalBytes;
    /**
     * 文件储存*
     */
    public File apkFile;
    /**
     * 报名，下载文件默认命的名称*
     */
    public static String packageName = "";
    /**
     * 判断是否下载模式*
     */
    public boolean preDownload = false;
    /**
     * 通知消息管理器*
     */
    public NotificationManager notificationManager;
    /**
     * 依赖于v4的notificiation*
     */
    public NotificationCompat.Builder notificationBuilder;
    public String promotionDir = HSApplication.getAppContext().getExternalFilesDir("") + "/promotion";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent does nothing. The URL and package name are kept in static fields, so they are
     * shared by every instance and overwritten by each start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            downloadUrl = intent.getStringExtra("download_url");
            packageName = intent.getStringExtra("download_pkg_name");
            preDownload = intent.getBooleanExtra("bundle_key_pre_download", false);
            File dir = new File(promotionDir);
            // mkdir creates only the final folder, so the external files directory must already
            // exist or the service stops.
            if (dir.exists() || dir.mkdir()) {
                apkFile = new File(promotionDir, packageName + ".apk");
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Notification channels exist only from API 26, and the builder below refers to
                // channel "12345" created here.
                if (Build.VERSION.SDK_INT >= 26) {
                    createNotificationChannel(this.notificationManager);
                }

                notificationBuilder = buildNotification();

                // The package name forms part of the file name, so a value such as "../x" could
                // leave the folder; isInsideDir rejects it, and the service shows a failure toast
                // and stops.
                if (!TextUtils.isEmpty(apkFile.toString()) && isInsideDir(dir, apkFile)) {
                    startDownload();
                } else {
                    Toast.makeText(HSApplication.getAppContext(), R.string.download_failed, Toast.LENGTH_LONG).show();
                    stopSelf();
                }

                try {
                    // Uses notification id 1, the same id the handler later updates and cancels.
                    startForeground(1, notificationBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Compares canonical paths after appending a separator, so "/a/promotion/x.apk" matches base
     * "/a/promotion/" while "/a/promotion2/x.apk" does not. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Message order on the handler: 4 before the transfer, 2 during it, then 1 on success or 3 on
     * any exception.
     */
    public void startDownload() {
        new Thread(() -> {
            try {
                downloadHandler.sendEmptyMessage(4);
                downloadFile(downloadUrl, apkFile.toString());
                downloadHandler.sendEmptyMessage(1);
            } catch (Exception ex) {
                ex.printStackTrace();

                String exceptionMsg = "" + ex.getMessage();
                downloadHandler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * The id "12345" must match the channel id in buildNotification. Sound and vibration are
     * turned off.
     */
    @TargetApi(26)
    public final void createNotificationChannel(NotificationManager notificationManager) {
        NotificationChannel notificationChannel =
                new NotificationChannel("12345", loadString(R.string.download_channel_name),
                        NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Description下载文件类
     *
     * @param : [packageUrl, fileName]
     * @return : void
     */
    public void downloadFile(String packageUrl, String fileName) throws Exception {
        URL url = new URL(packageUrl);
        // Runs before openConnection so that an HTTPS connection opened here uses the socket
        // factory installed by initSslContext.
        initSslContext();

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setConnectTimeout(15 * 1000);
        // getContentLength gives -1 when the server sends no length. The ratio below is then
        // negative and never reaches a step after the first.
        totalBytes = urlConnection.getContentLength();
        // Only a 404 is turned into an exception here. Other error codes reach getInputStream.
        if (urlConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }

        InputStream is = urlConnection.getInputStream();
        // false means an existing file with this name is overwritten, not appended to.
        OutputStream os = new FileOutputStream(fileName, false);
        byte[] buffer = new byte[1024];
        int len = 0;
        int progress = 0;
        int downloadProgress = 0;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
            downloadedBytes += len;
            // progress is the next whole percent to reach and advances by at most one per 1 KB
            // chunk. For example, with totalBytes 10240 each chunk adds 10%, so progress rises by
            // one per chunk and a notification is sent on every sixth step.
            if (progress == 0 || downloadedBytes * 100.0 / totalBytes >= progress) {
                downloadProgress++;
                progress++;
                // Update the notification once every six progress steps
                if (downloadProgress > 5) {
                    downloadHandler.sendEmptyMessage(2);
                    downloadProgress = 0;
                }
            }
        }

        urlConnection.disconnect();
        is.close();
        os.close();
    }

    /**
     * Description通知消息
     *
     * @param :
     * @return : void
     */

    public NotificationCompat.Builder buildNotification() {
        // Starts at 0% and a 0-of-100 progress bar; the handler later sets the maximum to
        // totalBytes and the current value to downloadedBytes.
        NotificationCompat.Builder notificationCompat =
                new NotificationCompat.Builder(HSApplication.getAppContext(), "12345")
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(loadString(R.string.download_updating))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(BitmapFactory.decodeResource(DownloadService.this.getResources(),
                                R.mipmap.ic_launcher))
                        .setColor(getResources().getColor(R.color.promotion_notification_color))
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setAutoCancel(false)
                        .setContentText(loadString(R.string.download_progress) + "0%")
                        .setProgress(100, 0, false);
        return notificationCompat;
    }

    /**
     * Sets the process-wide default socket factory for HttpsURLConnection using the platform's
     * default trust store. If setup fails, the exception is printed and the default already in
     * place stays.
     */
    public final void initSslContext() {
        // Install an SSL context that validates certificates against the system trust store
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, factory.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String loadString(int id) {
        return getResources().getString(id);
    }

    /**
     * Formats a ratio with one decimal place as a percentage: 512 of 1024 gives "50.0%".
     */
    public final String formatPercent(int progress, int totalSize) {
        DecimalFormat df = new DecimalFormat("0.0%");
        return df.format((double) progress * 1.0 / totalSize);
    }

    /**
     * Created when the service is constructed, so it uses that thread's looper, the main one for a
     * service. Worker-thread messages are therefore handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String openPage;
                    // In normal mode a finished download launches the installer, posts a success
                    // text, then cancels notification 1.
                    if (!isPreDownload(DownloadService.this)) {
                        ApkInstaller.installApk(getApplicationContext(), getApkFile(DownloadService.this));
                        getNotificationBuilder(DownloadService.this).setContentText(getStringFor(DownloadService.this, R.string.download_success));
                        getNotificationManager(DownloadService.this).notify(1, getNotificationBuilder(DownloadService.this).build());
                        getNotificationManager(DownloadService.this).cancel(1);
                        // The label tells normal and pre-downloads apart when passed to
                        // DownloadReporter.
                        openPage = "normal_download";
                    } else {
                        openPage = "wifi_download";
                    }
                    DownloadReporter.reportStatus(openPage);
                    break;
                case 2:
                    // In normal mode the bar is redrawn with real byte counts, for example 51200
                    // of 102400 shown as "50.0%".
                    if (!isPreDownload(DownloadService.this)) {
                        getNotificationBuilder(DownloadService.this).setProgress(
                                getTotalBytes(DownloadService.this), getDownloadedBytes(DownloadService.this), false);
                        getNotificationBuilder(DownloadService.this).setContentText(getStringFor(
                                DownloadService.this, R.string.download_progress) + formatProgress(
                                DownloadService.this, getDownloadedBytes(DownloadService.this), getTotalBytes(
                                        DownloadService.this)));
                        getNotificationManager(DownloadService.this).notify(1, getNotificationBuilder(DownloadService.this).build());
                    }
                    String AppError = "DownloadService down_loading " + getStringFor(DownloadService.this,
                            R.string.download_progress) + formatProgress(
                            DownloadService.this, getDownloadedBytes(DownloadService.this), getTotalBytes(
                                    DownloadService.this));
                    // Progress and start messages return here, so the status flag is not cleared
                    // and the service keeps running.
                    return;
                case 3:
                    if (!isPreDownload(DownloadService.this)) {
                        // A failure removes the notification and shows a toast in normal mode,
                        // then falls through to the cleanup below.
                        getNotificationBuilder(DownloadService.this).setAutoCancel(true);
                        getNotificationManager(DownloadService.this).cancel(1);
                        Toast.makeText(HSApplication.getAppContext(), R.string.download_stop, Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    // Marks a download as running in shared preferences; cases 1 and 3 reset this
                    // flag to false after the switch.
                    AppPreferences.createDefault().putBoolean2("pref_download_status", true);
                    if (!isPreDownload(DownloadService.this)) {
                        getNotificationManager(DownloadService.this).notify(1, getNotificationBuilder(DownloadService.this).build());
                        Toast.makeText(HSApplication.getAppContext(), "正在为您下载", Toast.LENGTH_LONG).show();
                    }
                    return;
                default:
                    return;
            }
            // Reached only after a finish or failure: clears the status flag and stops the
            // service.
            AppPreferences.createDefault().putBoolean2("pref_download_status", false);
            stopSelf();
        }
    };

    /**
     * Static accessors through which the handler reads the service's fields and helpers.
     */
    public static NotificationCompat.Builder getNotificationBuilder(DownloadService service) {
        return service.notificationBuilder;
    }

    public static String getStringFor(DownloadService service, int id) {
        return service.loadString(id);
    }

    public static String formatProgress(DownloadService service, int progress, int totalSize) {
        return service.formatPercent(progress, totalSize);
    }

    public static boolean isPreDownload(DownloadService service) {
        return service.preDownload;
    }

    public static NotificationManager getNotificationManager(DownloadService service) {
        return service.notificationManager;
    }

    public static File getApkFile(DownloadService service) {
        return service.apkFile;
    }

    public static int getTotalBytes(DownloadService service) {
        return service.totalBytes;
    }

    public static int getDownloadedBytes(DownloadService service) {
        return service.downloadedBytes;
    }

    public static class DownloadReporter {

        public static void reportStatus(String openPage) {
            sendStatus(openPage);
        }

        public static void sendStatus(String pageName) {
            // No-op.
        }
    }
}
