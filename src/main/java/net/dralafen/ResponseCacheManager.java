package net.dralafen;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.pet.config.FileUtil;

import e.a0;
import e.c0;
import e.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ResponseCacheManager {

    public static String downloadDbName = "download_db";

    public x okHttpClient;

    public static ResponseCacheManager instance;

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
    public c0 execute(@NonNull a0 request) throws IOException {
        return getClient().a(request).T();
    }

    public synchronized x getClient() {
        // setup cache
        if (okHttpClient == null) {
            File httpCacheDirectory = FileUtil.getCacheFile("request-cache");
            int cacheSize = 50 * 1024 * 1024; // 50 MiB
            okHttpClient = new x.b_2()
                .a(1, TimeUnit.MINUTES)
                .b(5, TimeUnit.MINUTES)
                .a(new e.c_2(httpCacheDirectory, cacheSize))
                .a(true)
                .b(true)
                .a();
        }
        return okHttpClient;
    }

    @WorkerThread
    public File downloadToFile(@NonNull a0 request, @NonNull String path) {
        c0 resp = null;
        try {
            resp = execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resp == null || resp.w() >= 300) {
            return null;
        }

        File file = new File(path);
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = resp.a().a();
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
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
        }
        return null;
    }

}
