/*
 * Runs a single HTTP exchange over HttpConnection, driven by the RequestConfig built in the
 * constructor and a State that start moves from Init to Running. When synchronous is set, start
 * calls execute on the caller's thread; otherwise it spawns a thread for execute and schedules a
 * connect timeout on handler. execute checks the URL, builds the client, sends headers and any
 * upload body (a raw stream or multipart parts), reads the response code and headers, then streams
 * the body into a download file or memory. Callbacks from execute go through post, which delivers
 * them inline or via handler and drops them once canceled is set.
 */
package lib.core.base.http;

import android.os.Handler;
import android.text.TextUtils;

import app.http.request.RequestConfig;
import app.http.request.connection.HttpConnection;
import app.etl.params.AdError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange that can run once only; a second start call fails with -101 because state has
 * left Init.
 */
public class HttpRequest {

    /**
     * When true, start runs execute on the calling thread and post runs callbacks inline;
     * otherwise handler carries both callbacks and the connect timeout.
     */
    public boolean synchronous = false;
    /**
     * Volatile because cancel may set it from another thread while execute's upload and download
     * loops poll it; once true, post drops every queued and future callback.
     */
    public volatile boolean canceled = false;
    public Handler handler;
    /**
     * Scheduled by the asynchronous start to fire onConnectTimeout; removed once a response code
     * is read, when the worker thread finishes, or on cancel.
     */
    public Runnable timeoutTask;

    /**
     * start accepts only Init; Running is set by start, Finished and Failed by posted callbacks or
     * the timeout, and Canceled is never assigned in this class.
     */
    public enum State {
        Init,
        Running,
        Finished,
        Failed,
        Canceled
    }

    public State state = State.Init;

    /**
     * Holds the last failure that start or execute returned; reset to null at the top of each
     * start call.
     */
    public AdError error = null;

    /**
     * Created inside execute and disconnected in its finally block.
     */
    public HttpConnection client;

    // 请求中的配置参数，请求中不能修改
    public RequestConfig<FormPart> config;

    // 结果及进度回调接口
    public ResultListener resultListener;
    public ProgressListener progressListener;
    public ResponseListener responseListener;
    public DataListener dataListener;

    // 相应代码，默认为无效
    public int responseCode = -1;

    // 返回的Response Headers
    public Map<String, String> responseHeaders = new HashMap<String, String>();

    /**
     * 创建新的请求Request对象
     *
     * @param url    请求的URL地址
     * @param method 方法，POST/GET/PUT/DELETE/HEAD
     */
    public HttpRequest(String url, HttpConnection.HttpMethod method) {
        state = State.Init;
        config = new RequestConfig(url);
        config.setMethod(method);
    }

    /**
     * 获取Response Headers的参数
     *
     * @param name Attribute名称
     * @return 返回值
     */
    public String getResponseHeader(String name) {
        // HashMap lookup, so the name must match the case stored from the connection's header map;
        // returns null when absent or before execute has read the headers.
        return responseHeaders.get(name);
    }

    /**
     * cancel calls this so that a callback slipping past the canceled checks finds no listener to
     * notify.
     */
    public final void clearListeners() {
        this.resultListener = null;
        this.progressListener = null;
        this.responseListener = null;
        this.dataListener = null;
    }


    /**
     * 直接发送错误
     *
     */
    public void notifyFailure(final AdError error) {
        // Failed is set inside the posted task, so the state changes only when that task runs:
        // inline when synchronous, later on handler otherwise, and not at all after cancel.
        post(new Runnable() {
            @Override
            public void run() {
                state = State.Failed;
                if(resultListener != null){
                  resultListener.onError(HttpRequest.this, error);
                }
            }
        });
    }

    /**
     * 模拟Runnable中的Post机制
     */
    public final void post(Runnable task) {
        // Checked twice: here to skip queuing after cancel, and again in the wrapper because
        // cancel can happen between handler.post and the task running.
        if (this.canceled) {
            return;
        }
        final Runnable lambda_task = task;
        final Runnable task_runnable = new Runnable() {
            public void run() {
                if (canceled) {
                    return;
                }
                lambda_task.run();
            }
        };
        // With neither synchronous set nor a handler present, the task is dropped without running.
        if (synchronous) {
            task_runnable.run();
        } else if (handler != null) {
            handler.post(task_runnable);
        }
    }

    /**
     * 取消操作
     */
    public final void cancel() {
        // cancel does not touch client; execute stops at its next check of the flag and its
        // finally block disconnects.
        canceled = true;
        clearListeners();
        if (timeoutTask != null) {
            // Assumes handler is non-null whenever timeoutTask is set, which holds for the
            // asynchronous path of start.
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * 连接超时取消
     */
    public final void onConnectTimeout() {
        // Runs on handler when the asynchronous timeout fires; the error callback is called
        // directly rather than through post, and cancel afterwards keeps the still-running execute
        // from reporting anything more.
        this.state = State.Failed;
        if (resultListener != null) {
            resultListener.onError(this, new AdError(-107, "Connect timeout"));
        }
        cancel();
    }

    /**
     * 返回内容长度
     *
     * @return long
     */
    public long getContentLength() {
        // A missing or non-numeric Content-Length makes parseLong throw, so the result is 0, which
        // listeners see as an unknown length.
        long ret = 0;
        try {
            ret = Long.parseLong(getResponseHeader("Content-Length"));
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 返回错误对象
     *
     * @return AdError
     */
    public AdError getError() {
        return error;
    }

    /**
     * 判断请求是否成功
     *
     * @return boolean
     */
    public boolean isSuccessful() {
        // Success needs the Finished state, no error and a 2xx or 3xx code; e.g. 304 counts, 404
        // does not, and the initial -1 never does.
        return state == State.Finished & error == null & (responseCode >= 200 && responseCode < 400);
    }

    /**
     * 开始执行
     */
    public final AdError start() {

        // Clearing first means a rejected second call reports only its own -101 error.
        error = null;

        // 判断链接的状态，如果完成或取消的话，只能创建新的对象来处理
        if (state != State.Init) {
            error = new AdError(-101, "Connection has run!");
            notifyFailure(error);
            return error;
        }

        // 标记在进行中
        this.state = State.Running;

        // The synchronous path returns execute's error directly, so callers can check it without
        // any listener.
        if (this.synchronous) {
            return execute();
        } else {
            // 设置超时TimeOut任务，防止长期无返回结果
            this.timeoutTask = new Runnable() {
                public void run() {
                    HttpRequest.this.onConnectTimeout();
                }
            };
            int timeout = this.config.connectTimeout;
            // A timeout of zero or less disables the connect timeout; handler must be set for the
            // asynchronous path.
            if (timeout > 0) {
                this.handler.postDelayed(this.timeoutTask, (long) timeout);
            }
            // 正常情况下的异步任务，新开线程进行处理，通过Handler方式进行消息通知
            new Thread(new Runnable() {
                // Removing the timeout again after execute covers its early returns (bad URL,
                // missing file, upload errors) that exit before the response code is read.
                public void run() {
                    HttpRequest.this.execute();
                    HttpRequest.this.handler.removeCallbacks(HttpRequest.this.timeoutTask);
                }
            }).start();
        }
        // The asynchronous path always returns null; failures arrive only through resultListener.
        return null;
    }

    /**
     * 执行操作
     */
    public AdError execute() {
        // Returns -104 without any callback, since post would drop one anyway once canceled is
        // true.
        if (canceled) {
            error = new AdError(-104, "connection is canceled");
            return error;
        } else {
            try {
                // checkUrl signals a bad URL by throwing; its message is appended to the -103
                // error.
                HttpConnection.checkUrl(config.url);
            } catch (Exception e) {
                error = new AdError(-103, "URL is invalid:" + e.getMessage());
                notifyFailure(error);
                return error;
            }

            // 如果文件存在的话，转换为Stream
            if (config.uploadFile != null) {
                try {
                    config.uploadStream = new BufferedInputStream(new FileInputStream(config.uploadFile));
                } catch (FileNotFoundException e) {
                    error = new AdError(-102, "upload file not found");
                    notifyFailure(error);
                    return error;
                }
            }

            try {

                // 生成Client客户端操作对象，并设置相关的参数设置
                if ((config.params == null) || (config.params.size() <= 0)) {
                    this.client = new HttpConnection(config.url, config.method);
                } else {

                    // 新生成客户端请求对象
                    switch (config.method) {
                        case GET:
                            this.client = HttpConnection.get(config.url, config.params, true);
                            break;
                        case POST:
                            this.client = HttpConnection.post(config.url, config.params, true);
                            break;
                        case PUT:
                            this.client = HttpConnection.put(config.url, config.params, true);
                            break;
                        case DELETE:
                            this.client = HttpConnection.delete(config.url, config.params, true);
                            break;
                        case HEAD:
                            this.client = HttpConnection.head(config.url, config.params, true);
                            break;
                        default:
                            break;
                    }
                }

                // 客户端操作的相关参数设置
                this.client.setUseCaches(config.useCaches);
                this.client.setConnectTimeout(config.connectTimeout);
                this.client.setReadTimeout(config.readTimeout);
                this.client.setFollowRedirects(config.followRedirects);
                this.client.setCompression(config.compression);

                // 遍历所有的headers参数设置
                final Map<String, ArrayList<String>> map = config.headers.toMap();
                if (!(map == null || map.isEmpty())) {
                    for (final Map.Entry<String, ArrayList<String>> entry : map
                            .entrySet()) {
                        List<String> val = entry.getValue();
                        if (val != null && val.size() > 0) {
                            String key = entry.getKey();
                            if (!key.equalsIgnoreCase("User-Agent")) {
                                final StringBuilder sb = new StringBuilder(
                                        val.get(0));
                                for (int i = 1; i < val.size(); i++) {
                                    sb.append(";").append(val.get(i));
                                }
                                this.client.setHeader(key, sb.toString());
                            }
                        }
                    }
                }

                // POST和PUT时需要处理其中的Input Stream数据
                if (config.method == HttpConnection.HttpMethod.POST || config.method == HttpConnection.HttpMethod.PUT) {

                    // 如果是File文件内容的话，直接上传括号内的数据就可以
                    if (config.uploadStream != null) {

                        // 提供读缓存
                        final BufferedInputStream bufferedInputStream = new BufferedInputStream(config.uploadStream, config.uploadBufferSize);
                        try {
                            // The connection is opened before the body is written; the loop stops
                            // at end of stream or as soon as canceled is seen.
                            this.client.connect();

                            // 提供写缓存工具
                            final BufferedOutputStream out = client.getOutputStream();
                            // Progress reports the size of each chunk, not a running total, e.g. a
                            // 10000-byte file with a 4096-byte buffer may report 4096, 4096, 1808.
                            final byte[] buffer = new byte[config.uploadBufferSize];
                            int count;

                            // 提供读缓存
                            while ((count = bufferedInputStream
                                    .read(buffer)) != -1 && !canceled) {

                                out.write(buffer, 0, count);

                                // 通知上传的进度情况
                                final int written = count;
                                post(new Runnable() {
                                    public void run() {
                                        if (progressListener != null) {
                                            progressListener.onProgress(
                                                    HttpRequest.this, written);
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // Any I/O failure during connect or writing becomes -105; the finally
                            // block still closes both input streams.
                            error = new AdError(-105,
                                    "Upload File Exception:"
                                            + e.getMessage());
                            notifyFailure(error);
                            return error;
                        } finally {
                            try {
                                bufferedInputStream.close();
                                config.uploadStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    } else if (config.method == HttpConnection.HttpMethod.POST && config.parts != null) {
                        if (config.parts.size() > 0) {
                            try {
                                for (FormPart p : config.parts) {
                                    if (p.hasData()) {
                                        // A listener is installed for each data part, so the last
                                        // one installed is in effect; it forwards the connection's
                                        // count and ignores total.
                                        client.setUploadProgressListener(new HttpConnection.UploadProgressListener() {
                                            @Override
                                            public void onProgress(final long count, long total) {
                                                HttpRequest.this.post(new Runnable() {
                                                    public void run() {
                                                        if (HttpRequest.this.progressListener != null) {
                                                            HttpRequest.this.progressListener.onProgress(HttpRequest.this, count);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        // A part's stream wins over its file when both are set; a
                                        // file part that cannot be opened stops the whole request
                                        // with -102.
                                        if (p.getStream() != null) {
                                            client.addFilePart(p.getName(), p.getFilename(), p.getContentType(), p.getStream());
                                        } else {
                                            InputStream tmpStream;
                                            try {
                                                tmpStream = new BufferedInputStream(new FileInputStream(p.getFile()));
                                            } catch (FileNotFoundException e) {
                                                error = new AdError(-102, "upload file not found");
                                                notifyFailure(error);
                                                return error;
                                            }
                                            client.addFilePart(p.getName(), p.getFilename(), p.getContentType(), tmpStream);
                                        }
                                    } else {
                                        // Parts with neither stream nor file are sent as plain
                                        // name/value form fields.
                                        client.addFormField(p.getName(), p.getValue());
                                    }
                                }
                            } catch (IOException e) {
                                error = new AdError(-105, "Upload Multi Parts IO Exception:" + e.getMessage());
                                notifyFailure(error);
                                return error;
                            }
                        }
                    }
                }

                // Checked after the body is sent, so a cancel during upload skips the response and
                // returns -104 without callbacks.
                if (canceled) {
                    error = new AdError(-104, "connection is canceled");
                    return error;
                }

                // 获取返回编码与Headers信息
                this.responseCode = this.client.getResponseCode();
                if (this.timeoutTask != null) {
                    this.handler.removeCallbacks(this.timeoutTask);
                }

                // 处理Response Headers信息的转换
                this.client.connect();
                final Map<String, List<String>> hFields = this.client
                        .getHeaderFields();
                // Replaced with a fresh map in which several values for one name are joined with
                // ',', e.g. two Set-Cookie values become "a,b".
                this.responseHeaders = new HashMap<String, String>();
                for (final Map.Entry<String, List<String>> entry : hFields
                        .entrySet()) {
                    final String key = entry.getKey();
                    final String val = TextUtils.join(",", entry.getValue());
                    this.responseHeaders.put(key, val);
                }

                // 发送返回内容通知消息
                post(new Runnable() {
                    public void run() {
                        if (responseListener != null) {
                            responseListener.onResponse(HttpRequest.this);
                        }
                    }
                });

                // 判断是否有临时文件，则判断是否从头开始下载
                // 否则新下载再进行写入输出操作
                if (config.downloadFile != null && this.responseCode < 400) {
                    try {
                        // A 206 partial response appends to the existing file to resume a
                        // download; any other non-error code deletes it and starts over.
                        if (this.responseCode != 206) {
                            config.downloadFile.delete();
                        }
                        config.downloadStream = new BufferedOutputStream(
                                new FileOutputStream(config.downloadFile,
                                        this.responseCode == 206 ? true
                                                : false));
                    } catch (Exception e) {
                        error = new AdError(-102,
                                "download file can't access");
                        notifyFailure(error);
                        return error;
                    }
                }

                // 读取返回内容，写入文件或内存
                long recives = 0;
                // Body bytes go to downloadStream when a file was opened, otherwise to _r;
                // downloadBufferSize must be positive, since BufferedInputStream rejects zero or
                // less and the outer catch would report -1.
                final InputStream inputStream = new BufferedInputStream(
                        this.client.getInputStream(),
                        config.downloadBufferSize);
                final byte[] outputBuffer = new byte[config.downloadBufferSize];
                // Read once and passed unchanged to every onData call.
                final long contentLength = this.getContentLength();
                final ByteArrayOutputStream _r = new ByteArrayOutputStream();
                int _len;
                try {
                    while ((_len = inputStream.read(outputBuffer)) != -1 && !canceled) {

                        // Each chunk is copied into its own array because outputBuffer is reused
                        // by the next read while a posted onData task may still hold the data.
                        final byte[] receives = new byte[_len];
                        System.arraycopy(outputBuffer, 0, receives, 0,
                                _len);

                        // 判断是否有文件数据
                        if (config.downloadStream != null) {
                            config.downloadStream.write(receives);
                        } else {
                            _r.write(receives);
                        }

                        // 通知收到数据情况
                        recives += _len;
                        // Running total, e.g. chunks of 4096 and 1000 give totals 4096 then 5096
                        // in onData.
                        final long longReceives = recives;
                        post(new Runnable() {
                            public void run() {
                                if (dataListener != null) {
                                    dataListener.onData(HttpRequest.this, receives, longReceives,
                                            contentLength);
                                }
                            }
                        });
                    }
                    if (config.downloadStream == null) {
                        _r.toByteArray();
                    }
                } catch (IOException e) {
                    // A read or write failure mid-body becomes -105.
                    error = new AdError(-105,
                            "Get Response Data Bytes, Exception:"
                                    + e.getMessage());
                    notifyFailure(error);
                    return error;
                } finally {
                    // Flushing before close pushes the buffered tail of the download into the
                    // file; a failure here is ignored and does not change the result.
                    try {
                        inputStream.close();
                        _r.close();
                        if (config.downloadStream != null) {
                            config.downloadStream.flush();
                            config.downloadStream.close();
                        }
                    } catch (IOException ignored) {
                    }
                }

                // 发送请求结束处理的通知消息，表示有返回了内容
                post(new Runnable() {
                    public void run() {
                        state = State.Finished;

                        if (resultListener != null) {
                            resultListener.onSuccess(HttpRequest.this);
                        }
                    }
                });
            }

            // 抓取异常，并通知错误
            catch (Exception e) {
                // Catches every other exception, including runtime ones such as a null client, as
                // the generic -1 code.
                error = new AdError(-1, "Exception:" + e.getMessage());
                notifyFailure(error);
                return error;
            } finally {
                // Disconnects on every exit from the try block, including the early returns above.
                if (this.client != null) {
                    client.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * 同步处理
     */
    public void startSynchronously() {
        // The request stays synchronous; start returns its error, but this method discards it.
        this.synchronous = true;
        start();
    }

    /**
     * 进度监听
     */
    public interface ProgressListener {
        /**
         * 进度反馈
         *
         * @param connection 请求对象
         * @param progress   发送的数据长度
         */
        void onProgress(HttpRequest connection, long progress);
    }

    /**
     * 返回值监听
     */
    public interface ResponseListener {
        /**
         * 返回反馈
         *
         * @param connection 请求对象
         */
        void onResponse(HttpRequest connection);
    }

    /**
     * Receives each body chunk as its own array, with the running byte total and the
     * Content-Length (0 if unknown) for progress.
     */
    public interface DataListener {
        /**
         * 返回反馈
         *
         * @param connection 请求对象
         */
        void onData(HttpRequest connection, byte[] data, long totalReceives, long contentLength);
    }

    /**
     * 请求结果监听
     */
    public interface ResultListener {
        /**
         * 请求成功
         *
         * @param connection 请求对象
         */
        void onSuccess(HttpRequest connection);

        /**
         * 请求出错
         *
         * @param connection 请求对象
         * @param error      错误对象
         */
        void onError(HttpRequest connection, AdError error);
    }
}
