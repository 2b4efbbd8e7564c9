/*
 * Runs one HTTP request described by a RequestConfig, either on the calling thread (executeSync)
 * or on a new worker thread whose callbacks go through an Android Handler (execute/executeWith).
 * start moves the state from Init to Running and, in async mode, schedules a timeout task on the
 * handler before the worker thread calls doRequest. doRequest opens the connection and copies the
 * configured headers, uploads a raw stream or a multipart form for POST/PUT, stores the status and
 * headers, then reads the body into a download file or a memory buffer. Most listener calls pass
 * through postToHandler, which drops them once canceled is set, and the volatile canceled flag is
 * also polled inside the upload and download loops.
 */
package app.http.request3;

import android.os.Handler;
import android.text.TextUtils;

import app.info.ErrorInfo;

import app.http.request.RequestConfig;
import app.http.request.connection.HttpConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are public and written from both the worker thread and handler tasks; only canceled is
 * volatile.
 */
public class AsyncRequest {
    // 请求相关属性
    public RequestConfig<FormPart> config;
    public HttpConnection client;

    // 请求状态属性
    public volatile boolean canceled = false;

    /**
     * A request leaves Init only once, and start rejects any later call with error -101. Finished
     * and Failed are set inside posted tasks, so in async mode they change on the handler thread;
     * Canceled is never assigned by this class.
     */
    public enum RequestState {Init, Running, Finished, Failed, Canceled}

    ;
    public RequestState state;      // 请求状态
    /**
     * Stays -1 until doRequest reads the status from the connection; isSuccessful checks it
     * against the 200..399 range.
     */
    public int responseCode = -1;   // 请求结果状态码
    /**
     * Replaced with a new map once the response arrives, mapping each header name to all of its
     * values joined with commas.
     */
    public Map<String, String> responseHeaders;  // 请求结果Header
    public ErrorInfo error = null;  // 错误记录

    // 请求异步回调属性
    public ResultListener resultListener;  // 结果回调接口
    public ProgressListener progressListener;  // 进度回调接口
    public DataListener dataListener;      // 数据接收回调接口
    public CompleteListener completeListener; // 头信息接收完毕回调接口

    // 处理相关属性
    public boolean synchronous = false;    // 同步还是异步模式启动
    /**
     * Set by executeWith; in async mode start posts the timeout to it and the worker thread
     * removes it.
     */
    public Handler handler;                   // 异步消息处理衔接
    /**
     * Posted with a delay of config.connectTimeout, so onTimeout fires only if doRequest has not
     * returned by then.
     */
    public Runnable timeoutTask;               // 连接超时任务

    // 构造器
    public AsyncRequest(String url) {
        this(url, HttpConnection.HttpMethod.GET);
    }

    public AsyncRequest(String url, HttpConnection.HttpMethod method) {
        this.state = RequestState.Init;
        this.responseHeaders = new HashMap<>();
        this.config = new RequestConfig(url);
        this.config.setMethod(method);
    }

    // 互调接口：设置连接超时属性
    public AsyncRequest setTimeout(int timeoutSeconds) {
        config.setConnectTimeout(timeoutSeconds);
        return this;
    }

    // 互调接口：设置结果监听回调
    public AsyncRequest setResultListener(ResultListener listener) {
        resultListener = listener;
        return this;
    }

    // 互调接口：设置上传文件
    public AsyncRequest setFile(File file) {
        config.setUploadFile(file);
        return this;
    }

    public AsyncRequest setHeaders(Map<String, String> header) {
        // Values are added to config.headers, not replacing earlier ones; doRequest later joins
        // repeated names with semicolons.
        config.headers.addAll(header);
        return this;
    }

    /**
     * Exact-key HashMap lookup, so the case must match the name as stored from the connection;
     * returns null when absent.
     */
    public String getHeader(String key) {
        return responseHeaders.get(key);
    }

    /**
     * Once listeners are null, posted tasks that are still queued find nothing to call.
     */
    public final void clearListeners() {
        resultListener = null;
        progressListener = null;
        completeListener = null;
        dataListener = null;
    }

    // 异步执行请求
    public void executeWith(Handler handler) {
        // With synchronous false, start takes the threaded path and relies on handler being set
        // here.
        synchronous = false;
        this.handler = handler;
        start();
    }

    // 发生错误调用回调函数
    public void notifyFailure(final ErrorInfo errorInfo) {
        // The state becomes Failed inside the posted task; if canceled is already true, neither
        // the state nor the listener is touched.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                state = RequestState.Failed;
                if (resultListener != null) {
                    resultListener.onFailure(AsyncRequest.this, errorInfo);
                }
            }
        });
    }

    // 同步模式直接执行，异步模式交给handler；已取消则忽略
    public final void postToHandler(final Runnable handlerTask) {
        // Checked once before wrapping and again inside the wrapper, because a task queued before
        // cancel may run after it.
        if (canceled) {
            return;
        }
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (canceled) {
                    return;
                }
                handlerTask.run();
            }
        };
        // In synchronous mode the callback runs at once on the caller's thread; in async mode with
        // no handler the task is dropped.
        if (synchronous) {
            task.run();
        } else if (handler != null) {
            handler.post(task);
        }
    }

    // 互调接口：设置缓存大小
    public AsyncRequest setBufferSize(int sizeBytes) {
        config.setBufferSize(sizeBytes);
        return this;
    }

    /**
     * Cancellation is cooperative: the flag stops queued callbacks and makes doRequest's loops
     * stop at the next chunk, but this method does not disconnect the connection.
     */
    public final void cancel() {
        canceled = true;
        clearListeners();
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Runs on the handler thread when the delayed task fires; it reports -107 directly, not
     * through postToHandler, and then cancel suppresses any later success or data callbacks from
     * the worker.
     */
    public final void onTimeout() {
        state = RequestState.Failed;
        if (resultListener != null) {
            resultListener.onFailure(this, new ErrorInfo(-107, "Connect timeout"));
        }
        cancel();
    }

    // 获取内容长度
    public long getContentLength() {
        long contentLength;
        try {
            // A missing or non-numeric header yields 0; with no Content-Length, getHeader returns
            // null, Long.parseLong throws, and DataListener receives contentBytes 0.
            contentLength = Long.parseLong(getHeader("Content-Length"));
        } catch (Exception ex) {
            contentLength = 0;
        }
        return contentLength;
    }

    // 获取响应后的header
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    // 获取网络请求状态码
    public int getResponseCode() {
        return responseCode;
    }

    // 获取请求结果
    public RequestState getState() {
        return state;
    }

    // 此请求是否成功:成功的标准是，状态为:完成，无错误，并且状态码200~399之内
    public boolean isSuccessful() {
        // For example, Finished with code 304 and no error counts as successful, while Finished
        // with 404 does not.
        boolean rs = (state == RequestState.Finished);    // 正常完成
        rs &= (error == null);                  // 无错
        rs &= (responseCode >= 200 && responseCode < 400);
        return rs;
    }

    // 启动同步还是异步请求
    public final ErrorInfo start() {
        // The previous run's error is cleared before the state check, so a second call replaces it
        // with -101.
        error = null;
        if (state != RequestState.Init) {
            error = new ErrorInfo(-101, "Connection has run!");
            notifyFailure(error);
            return error;
        }
        state = RequestState.Running;
        // Synchronous mode returns doRequest's error directly; async mode always returns null and
        // reports only through listeners.
        if (synchronous) {
            // 同步方式
            return doRequest();
        } else {
            // 异步方式
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            };
            // The timeout is posted before the thread starts, so it covers the whole request,
            // including the upload and the body download.
            handler.postDelayed(timeoutTask, config.connectTimeout);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doRequest();
                    // Removed after doRequest returns, whether it succeeded or failed, so
                    // onTimeout cannot fire after the request has ended.
                    handler.removeCallbacks(timeoutTask);
                }
            }).start();
        }
        return null;
    }

    public void execute() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one.
        executeWith(new Handler());
    }

    public ErrorInfo doRequest() {
        // A request canceled before it starts returns -104 without notifying any listener.
        if (canceled) {
            // 准备执行前的合法性检查
            error = new ErrorInfo(-104, "connection is canceled");
            return error;
        }

        try {
            HttpConnection.checkUrl(this.config.url);
        } catch (Exception ex) {
            error = new ErrorInfo(-103, "URL is invalid:" + ex.getMessage());
            notifyFailure(error);
            return error;
        }

        // 准备上传，打开文件句柄
        if (config.uploadFile != null) {
            try {
                // The upload file is opened before any connection is made, so a missing file fails
                // with -102 before network work.
                config.uploadStream = new BufferedInputStream(new FileInputStream(config.uploadFile));
            } catch (FileNotFoundException ex) {
                error = new ErrorInfo(-102, "upload file not found");
                notifyFailure(error);
                return error;
            }
        }

        InputStream inputStream = null;
        try {
            if (config.params != null && config.params.size() > 0) {
                switch (config.method) {
                    case GET:
                        client = HttpConnection.get(config.url, config.params, true);
                        break;
                    case POST:
                        client = HttpConnection.post(config.url, config.params, true);
                        break;
                    case PUT:
                        client = HttpConnection.put(config.url, config.params, true);
                        break;
                    case DELETE:
                        client = HttpConnection.delete(config.url, config.params, true);
                        break;
                    case HEAD:
                        client = HttpConnection.head(config.url, config.params, true);
                        break;
                    default:
                        break;
                }
            } else {
                client = new HttpConnection(config.url, config.method);
            }
            client.setUseCaches(config.useCaches);
            client.setConnectTimeout(config.connectTimeout);
            client.setBufferSize(config.uploadBufferSize);
            client.setFollowRedirects(config.followRedirects);
            client.setKeepAlive(config.keepAlive);

            // 设置请求头，同名的多个值以分号连接
            Map<String, ArrayList<String>> headerList = config.headers.toMap();
            // Repeated names are sent as one header; for example, Accept values a and b become
            // a;b.
            if (headerList != null && !headerList.isEmpty()) {
                for (Map.Entry<String, ArrayList<String>> header : headerList.entrySet()) {
                    List<String> values = header.getValue();
                    if (values != null && values.size() > 0) {
                        String name = header.getKey();
                        // User-Agent entries in the config are skipped whatever their letter case.
                        if (name.equalsIgnoreCase("User-Agent")) {
                            continue;   // 忽略来自 RequestConfig 的 User-Agent 头
                        }
                        StringBuilder value = new StringBuilder(values.get(0));
                        for (int i = 1; i < values.size(); i++) {
                            value.append(";")
                                    .append(values.get(i));
                        }
                        client.setHeader(name, value.toString());
                    }
                }
            }
            // 设置上传
            if (config.method == HttpConnection.HttpMethod.POST
                    || config.method == HttpConnection.HttpMethod.PUT) {
                if (config.uploadStream != null) {
                    // 流上传
                    inputStream = new BufferedInputStream(config.uploadStream, config.uploadBufferSize);
                    try {
                        // The connection is opened before the output stream is taken, so bytes can
                        // be written as they are read from the file.
                        client.connect();
                        BufferedOutputStream outStream = client.getOutputStream();
                        byte[] buff = new byte[config.uploadBufferSize];
                        int read;
                        // Progress reports each chunk's size, not a running total; a 10000-byte
                        // file with a 4096-byte buffer reports 4096, 4096 and 1808.
                        while ((read = inputStream.read(buff)) != -1) {
                            // Leaving the loop here falls through to the canceled check after the
                            // upload block, which returns -104.
                            if (canceled) {
                                // 用户中途取消，停止上传
                                break;
                            }
                            outStream.write(buff, 0, read);
                            final int sentBytes = read;
                            postToHandler(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressListener != null) {
                                        progressListener.onProgress(AsyncRequest.this, sentBytes);
                                    }
                                }
                            });
                        }
                    } catch (final IOException ex) {
                        error = new ErrorInfo(-105, "Upload File Exception:" + ex.getMessage());
                        notifyFailure(error);
                        return error;
                    } finally {
                        try {
                            // Closing in finally releases the file whether the loop ended
                            // normally, on cancel or on an exception.
                            inputStream.close();
                            config.uploadStream.close();
                        } catch (IOException ex) {
                            // 忽略关闭文件时的错误
                        }
                    }
                } else if (config.method == HttpConnection.HttpMethod.POST
                        && config.parts != null
                        && config.parts.size() > 0) {
                    if (config.parts != null && config.parts.size() > 0) {
                        try {
                            for (FormPart formPart : config.parts) {
                                if (formPart.hasData()) {
                                    // 设置进度条回调接口
                                    client.setUploadProgressListener(new HttpConnection.UploadProgressListener() {
                                        @Override
                                        public void onProgress(final long sent, long total) {
                                            postToHandler(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (progressListener != null) {
                                                        progressListener.onProgress(AsyncRequest.this, sent);
                                                    }
                                                }
                                            });
                                        }
                                    });

                                    // A part's own stream is used first, and its file is opened
                                    // only when it has none; a missing file fails with -102.
                                    InputStream stream = formPart.getStream();
                                    if (stream == null) {
                                        try {
                                            stream = new BufferedInputStream(new FileInputStream(formPart.getFile()));
                                        } catch (FileNotFoundException ex) {
                                            error = new ErrorInfo(-102, "upload file not found");
                                            notifyFailure(error);
                                            return error;
                                        }
                                    }
                                    client.addFilePart(formPart.getName(), formPart.getFileName(),
                                            formPart.getContentType(), stream);
                                } else {
                                    // Parts with neither a stream nor a file are sent as plain
                                    // text fields with their value.
                                    client.addFormField(formPart.getName(), formPart.getValue());
                                }
                            }
                        } catch (final IOException ex) {
                            error = new ErrorInfo(-105, "Upload Multi Parts IO Exception:" + ex.getMessage());
                            notifyFailure(error);
                            return error;
                        }
                    }
                }
            }
            if (canceled) {
                // 用户已取消
                error = new ErrorInfo(-104, "connection is canceled");
                return error;
            }

            // 获取响应状态码并建立连接
            responseCode = client.getResponseCode();
            client.connect();
            Map<String, List<String>> headers = client.getHeaderFields();
            // 同名header的多个值以逗号连接后放入map
            responseHeaders = new HashMap<>();
            // Repeated names are joined with commas; for example, two Set-Cookie values x and y
            // become x,y.
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                String header = TextUtils.join(",", entry.getValue());
                responseHeaders.put(entry.getKey(), header);
            }

            // 通知调用者响应头已接收
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    if (completeListener != null) {
                        completeListener.onComplete(AsyncRequest.this);
                    }
                }
            });

            // 准备接收应答数据，根据请求时是否设置了文件句柄状态，选择是在内存中接收或直接写入文件中。
            // 请求是否为续传？：根据HTTP状态码来认定，为206则是
            boolean resume = (responseCode == HttpURLConnection.HTTP_PARTIAL);
            // 准备写入文件
            if (config.downloadFile != null) {
                try {
                    if (!resume) {
                        // 不是续传就删除本地文件，下载全部。
                        config.downloadFile.delete();
                    }
                    config.downloadStream = new BufferedOutputStream(new FileOutputStream(config.downloadFile, resume));
                } catch (Exception ex) {
                    error = new ErrorInfo(-102, "download file can't access");
                    notifyFailure(error);
                    return error;
                }
            }
            inputStream = new BufferedInputStream(client.getInputStream(), config.downloadBufferSize);
            byte[] buffer = new byte[config.downloadBufferSize];
            long contentLength = getContentLength();
            long downloadBytes = 0;
            int readBytes;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            try {
                // The canceled check comes after the read, so when cancel arrives, the chunk just
                // read is dropped instead of written.
                while ((readBytes = inputStream.read(buffer)) != -1 && !canceled) {
                    // Each chunk is copied into its own array because buffer is reused by the next
                    // read while the posted task may run later.
                    final byte[] chunkData = new byte[readBytes];
                    System.arraycopy(buffer, 0, chunkData, 0, readBytes);
                    // The count is cumulative; chunks of 4096 and 1000 bytes report 4096 and then
                    // 5096, each alongside contentLength.
                    final long newDownloadedBytes = downloadBytes + readBytes;
                    // 有目的地文件则写入文件中，否则放入内存缓冲区。
                    if (config.downloadStream != null) {
                        config.downloadStream.write(chunkData);
                    } else {
                        outStream.write(chunkData);
                    }
                    // 数据块接收完毕回调数据接口
                    postToHandler(new Runnable() {
                        @Override
                        public void run() {
                            if (dataListener != null) {
                                dataListener.onData(AsyncRequest.this, chunkData, newDownloadedBytes, contentLength);
                            }
                        }
                    });
                    downloadBytes = newDownloadedBytes;
                }
                if (config.downloadStream == null) {
                    // 取出内存中的数据，结果未使用
                    outStream.toByteArray();
                }
            } catch (final IOException ex) {
                error = new ErrorInfo(-105, "Get Response Data Bytes, Exception:" + ex.getMessage());
                notifyFailure(error);
                return error;
            } finally {
                // Flushing and closing in finally keeps the bytes written before a failure in the
                // download file.
                try {
                    inputStream.close();
                    outStream.close();
                    if (config.downloadStream != null) {
                        config.downloadStream.flush();
                        config.downloadStream.close();
                    }
                } catch (IOException e) {
                    // 忽略关闭时的错误
                }
            }

            // 通知请求成功
            postToHandler(new Runnable() {
                @Override
                public void run() {
                    state = RequestState.Finished;
                    if (resultListener != null) {
                        resultListener.onSuccess(AsyncRequest.this);
                    }
                }
            });
        } catch (Exception ex) {
            // Any other exception, including one from building or configuring the connection,
            // becomes error -1 with the exception's message.
            error = new ErrorInfo(-1, "Exception:" + ex.getMessage());
            notifyFailure(error);
            return error;
        } finally {
            try {
                // Disconnect runs on every path past the URL and upload-file checks, including the
                // early returns inside this try.
                if (client != null) {
                    client.disconnect();
                }
            } catch (Exception ex) {
                // 忽略断开连接时的错误
            }
        }
        return null;
    }

    // 同步执行请求
    public void executeSync() {
        // start's return value is discarded here, so the outcome is known only from listeners and
        // the error and state fields.
        synchronous = true;
        start();
    }

    // 接口类定义===========================================================================================
    public interface ProgressListener {
        /**
         * bytes is a per-chunk size for raw stream uploads but the connection's sent value for
         * multipart uploads.
         */
        void onProgress(AsyncRequest request, long bytes);

    }

    // 数据回调接口，以数据块形式提供应答body数据
    public interface DataListener {
        /**
         * data is a fresh copy of the chunk; contentBytes is 0 when Content-Length is missing or
         * cannot be parsed.
         */
        void onData(AsyncRequest request, byte[] data, long downloadedBytes, long contentBytes);
    }

    /**
     * Called once the status code and response headers are stored, before any body data is
     * delivered.
     */
    public interface CompleteListener {
        void onComplete(AsyncRequest request);
    }

    /**
     * In async mode both are called on the handler thread; onFailure can come from notifyFailure
     * or from onTimeout.
     */
    public interface ResultListener {
        void onSuccess(AsyncRequest request);

        void onFailure(AsyncRequest request, ErrorInfo error);
    }
}
