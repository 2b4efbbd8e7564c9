/*
 * Runs blocking HTTP requests through one lazily built, disk-cached OkHttpClient and can stream a
 * response body into a file. getInstance hands out a single manager, getClient builds its client
 * on first use, execute sends a request with it, and downloadToFile calls execute and then copies
 * the body to the given path. Both execute and downloadToFile block the calling thread.
 */
package net.dralafen;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.pet.config.FileUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ResponseCacheManager {

    public static String downloadDbName = "download_db";

    public OkHttpClient okHttpClient;

    public static ResponseCacheManager instance;

    /**
     * Double-checked lock so that concurrent first calls create only one manager.
     */
    public static ResponseCacheManager getInstance() {
        if (instance == null) {
            synchronized (ResponseCacheManager.class) {
                if (instance == null) {
                    instance = new ResponseCacheManager();
                }
            }
        }
        return instance;
    }

    @WorkerThread
    public Response execute(@NonNull Request request) throws IOException {
        return getClient().newCall(request).execute();
    }

    /**
     * Synchronized so two threads can't each build a client; later calls return the same one, so
     * every request shares its 50 MiB response cache in the request-cache directory.
     */
    public synchronized OkHttpClient getClient() {
        // setup cache
        if (okHttpClient == null) {
            File httpCacheDirectory = FileUtil.getCacheFile("request-cache");
            int cacheSize = 50 * 1024 * 1024; // 50 MiB
            okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .cache(new okhttp3.Cache(httpCacheDirectory, cacheSize))
                .followRedirects(true)
                .retryOnConnectionFailure(true)
                .build();
        }
        return okHttpClient;
    }

    @WorkerThread
    public File downloadToFile(@NonNull Request request, @NonNull String path) {
        Response resp = null;
        try {
            resp = execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed execute leaves resp null; any status of 300 or more, e.g. 304 or 404, also
        // yields null, and no file is touched.
        if (resp == null || resp.code() >= 300) {
            return null;
        }

        File file = new File(path);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = resp.body().byteStream();
            // An existing file at path is removed before the copy; if the copy then fails, null is
            // returned and a partial file may remain.
            FileUtil.deleteFile(file);
            FileUtil.createFileIfNeeded(file);

            out = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int c = 0;
            while ((c = in.read(buff)) != -1) {
                out.write(buff, 0, c);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, closing both the body stream and the file.
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
        }
        return null;
    }

}
