/*
 * Runs one HTTP request per instance and reports its outcome through listener callbacks. Chainable
 * setters fill a RequestConfig, then startRequest moves the state from Init to Running. It either
 * calls performRequest on the calling thread when synchronous is set, or posts a timeout runnable
 * on the Handler and hands requestRunnable to a shared thread pool. performRequest builds an
 * HttpConnection, sends headers and an upload stream or multipart parts, then reads the body into
 * memory or a download file, delivering start, progress, data, success and failure callbacks
 * through runOnHandler. Cancel, timeout and shutdown all set the volatile canceled flag, which
 * stops the read and write loops and drops later callbacks.
 */
package app.http.request;

import android.os.Handler;
import android.text.TextUtils;

import app.etl.params.AdError;
import app.etl.params.Logger;
import app.http.request.connection.HttpConnection;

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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    /**
     * Shared by every request and created lazily in startRequest under the class lock: 1 core
     * thread, up to 4 threads, a queue of 4 and a 1 second keep-alive. When all 4 threads are busy
     * and the queue is full, DiscardOldestPolicy drops the oldest queued runnable, so that request
     * never runs and only its posted timeout later reports a -107 failure.
     */
    public static ThreadPoolExecutor executor = null;
    /**
     * Assigned inside performRequest and disconnected in its outer finally block.
     */
    public HttpConnection connection;
    public Handler handler;
    public ResponseListener responseListener;
    public StartListener startListener;
    public DataListener dataListener;
    public ProgressListener progressListener;
    // Fires onTimeout() when the connect timeout elapses before the request finishes
    public Runnable timeoutRunnable;
    // When set, the request runs on the calling thread and callbacks are invoked directly
    public boolean synchronous = false;
    /**
     * Volatile because cancel, onTimeout and shutdown write it on the handler thread while the
     * worker thread polls it inside the upload and download loops.
     */
    public volatile boolean canceled = false;
    /**
     * Cleared by startRequest and set by each failing path; after a successful run it stays null.
     */
    public AdError error = null;
    public RequestState state = RequestState.Init;
    /**
     * Stays -1 until performRequest reads the status from the connection, so isSuccessful returns
     * false for any request that never got that far.
     */
    public int responseCode = -1;
    public String responseMessage = "";
    public Map<String, String> responseHeaders = new HashMap();
    /**
     * Remains empty when the body goes to a download file, because only the in-memory path copies
     * bytes into it.
     */
    public byte[] responseBody = new byte[0];
    /**
     * Cached by getJson after the first successful parse.
     */
    public JSONObject json = null;
    /**
     * Runs on a pool thread. The timeout is removed only after performRequest returns, so
     * connectTimeout bounds the whole exchange, body download included, and not just the connect
     * phase.
     */
    public Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            HttpRequest.this.performRequest();
            HttpRequest.this.handler.removeCallbacks(HttpRequest.this.timeoutRunnable);
        }
    };
    public RequestConfig<DataSource> config;

    public interface DataListener {
        void onData(HttpRequest request, byte[] data, long received, long total);
    }

    public interface ProgressListener {
        void onProgress(HttpRequest request, long bytes);
    }

    public interface ResponseListener {
        void onFailure(HttpRequest request, AdError error);

        void onSuccess(HttpRequest request);
    }

    public enum RequestState {
        Init,
        Running,
        Finished,
        Failed,
        Canceled
    }

    public interface StartListener {
        void onStart(HttpRequest request);
    }

    /**
     * Defaults to GET.
     */
    public HttpRequest(String url) {
        this(url, HttpConnection.HttpMethod.GET);
    }

    public HttpRequest setConnectTimeout(int timeout) {
        this.config.setConnectTimeout(timeout);
        return this;
    }

    public HttpRequest setReadTimeout(int timeout) {
        this.config.setReadTimeout(timeout);
        return this;
    }

    public HttpRequest setParams(Map<String, String> params) {
        this.config.setParams(params);
        return this;
    }

    public HttpRequest setBody(byte[] data) {
        this.config.setBody(data);
        return this;
    }

    public HttpRequest setBody(String body) {
        // getBytes encodes with the platform default charset.
        this.config.setBody(body.getBytes());
        return this;
    }

    /**
     * The state is set to Init here, which is the only state startRequest accepts, so each
     * instance can be started once.
     */
    public HttpRequest(String url, HttpConnection.HttpMethod httpMethod) {
        this.state = RequestState.Init;
        this.config = new RequestConfig(url);
        this.config.setMethod(httpMethod);
    }

    public HttpRequest setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    public HttpRequest setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        // Several values may be stored under one name; performRequest joins them with ";" before
        // sending.
        this.config.headers.add(name, value);
        return this;
    }

    public HttpRequest addHeaders(Map<String, String> map) {
        this.config.headers.addAll(map);
        return this;
    }

    public String getResponseHeader(String name) {
        return this.responseHeaders.get(name);
    }

    /**
     * Decodes the bytes with the default charset and returns null for text that is not a JSON
     * object, logging the exception only in debug builds.
     */
    public JSONObject parseJson(byte[] data) {
        try {
            return new JSONObject(new String(data));
        } catch (JSONException ex) {
            if (!Logger.isDebug()) {
                return null;
            }
            Logger.debug(ex.toString());
            return null;
        }
    }

    /**
     * Sets Canceled and then shuts down. An in-flight worker sees the flag, and because
     * runOnHandler drops every later runnable and the listeners are cleared, no failure callback
     * follows the cancel.
     */
    public void cancel() {
        Logger.log("SharpLog", "cancel has been invoked");
        this.state = RequestState.Canceled;
        shutdown();
    }

    /**
     * The state changes to Failed only when the posted runnable runs, so a request canceled before
     * that keeps the Canceled state and its listener is never told.
     */
    public void notifyFailure(final AdError adError) {
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                HttpRequest.this.state = RequestState.Failed;
                ResponseListener listener = HttpRequest.this.responseListener;
                if (listener != null) {
                    listener.onFailure(HttpRequest.this, adError);
                }
            }
        });
    }

    /**
     * Checks canceled both when posting and when the runnable finally runs, since cancel can
     * happen in between. When not synchronous and no handler is set, the runnable is silently
     * dropped.
     */
    public final void runOnHandler(final Runnable runnable) {
        if (this.canceled) {
            return;
        }
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                if (HttpRequest.this.canceled) {
                    return;
                }
                runnable.run();
            }
        };
        if (this.synchronous) {
            guarded.run();
        } else if (this.handler != null) {
            this.handler.post(guarded);
        }
    }

    public void start(Handler handler) {
        this.synchronous = false;
        this.handler = handler;
        startRequest();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one; Android throws otherwise.
     */
    public void startOnNewHandler() {
        start(new Handler());
    }

    /**
     * Returns the error only on the synchronous path. The asynchronous path returns null at once,
     * and its result arrives through the listener.
     */
    public final AdError startRequest() {
        this.error = null;
        // A second start, including one after cancel, fails with -101 and reports it through
        // notifyFailure, which also turns the state into Failed.
        if (this.state != RequestState.Init) {
            this.error = new AdError(-101, "Connection has run!");
            notifyFailure(this.error);
            return this.error;
        }
        this.state = RequestState.Running;
        if (this.synchronous) {
            return performRequest();
        }
        // The timeout is created only on this asynchronous path, which is why shutdown can use the
        // handler whenever timeoutRunnable is non-null.
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                HttpRequest.this.onTimeout();
            }
        };
        // postDelayed takes milliseconds, so connectTimeout is read as milliseconds, for example
        // 15000 fires onTimeout after 15 seconds unless requestRunnable removes it first.
        this.handler.postDelayed(this.timeoutRunnable, this.config.connectTimeout);
        // Locking on the class ensures that concurrent first starts create only one shared
        // executor.
        synchronized (HttpRequest.class) {
            if (executor == null) {
                executor = new ThreadPoolExecutor(1, 4, 1L, TimeUnit.SECONDS, new ArrayBlockingQueue(4), new ThreadPoolExecutor.DiscardOldestPolicy());
            }
        }
        executor.execute(this.requestRunnable);
        return null;
    }

    /**
     * Returns null after a completed read, or the AdError otherwise. Every failure path after the
     * first cancel check calls notifyFailure, except the cancel checks, which return -104 without
     * any callback.
     */
    public AdError performRequest() {
        if (!this.canceled) {
            try {
                HttpConnection.checkUrl(this.config.url);
            } catch (Exception ex) {
                this.error = new AdError(-103, "URL is invalid:" + ex.getMessage());
                notifyFailure(this.error);
                return this.error;
            }
            // The upload file is opened before any connection is made, so a missing file fails
            // early with -102. The stream replaces any uploadStream already in the config.
            if (this.config.uploadFile != null) {
                try {
                    this.config.uploadStream = new BufferedInputStream(new FileInputStream(this.config.uploadFile));
                } catch (FileNotFoundException ex) {
                    this.error = new AdError(-102, "upload file not found");
                    notifyFailure(this.error);
                    return this.error;
                }
            }
            try {
                try {
                    // Without params the plain constructor is used; with params the
                    // method-specific factory builds the connection from them.
                    if (this.config.params == null || this.config.params.size() <= 0) {
                        this.connection = new HttpConnection(this.config.url, this.config.method);
                    } else {
                        switch (this.config.method) {
                            case GET:
                                this.connection = HttpConnection.get(this.config.url, this.config.params, true);
                                break;
                            case POST:
                                this.connection = HttpConnection.post(this.config.url, this.config.params, true);
                                break;
                            case DELETE:
                                this.connection = HttpConnection.delete(this.config.url, this.config.params, true);
                                break;
                            case HEAD:
                                this.connection = HttpConnection.head(this.config.url, this.config.params, true);
                                break;
                            case PUT:
                                this.connection = HttpConnection.put(this.config.url, this.config.params, true);
                                break;
                            default:
                                break;
                        }
                    }
                    this.connection.setUseCaches(this.config.useCaches.booleanValue());
                    this.connection.setConnectTimeout(this.config.connectTimeout);
                    this.connection.setReadTimeout(this.config.readTimeout);
                    this.connection.setFollowRedirects(this.config.followRedirects.booleanValue());
                    this.connection.setUserAgent(this.config.userAgent);
                    // Values of a repeated header are joined with ";", for example Accept with
                    // ["a", "b"] is sent as "a;b". Names with no values are skipped.
                    Map<String, ArrayList<String>> headers = this.config.headers.toMap();
                    if (headers != null && !headers.isEmpty()) {
                        for (Map.Entry<String, ArrayList<String>> entry : headers.entrySet()) {
                            List<String> values = entry.getValue();
                            if (values != null && values.size() > 0) {
                                String key = entry.getKey();
                                // The user agent is applied separately
                                if (key.equalsIgnoreCase("User-Agent")) {
                                    continue;
                                }
                                StringBuilder sb = new StringBuilder(values.get(0));
                                for (int i = 1; i < values.size(); i++) {
                                    sb.append(";");
                                    sb.append(values.get(i));
                                }
                                this.connection.setHeader(key, sb.toString());
                            }
                        }
                    }
                    // Only POST and PUT send a body. A raw upload stream takes precedence over
                    // multipart parts, and parts are sent only for POST.
                    if (this.config.method == HttpConnection.HttpMethod.POST || this.config.method == HttpConnection.HttpMethod.PUT) {
                        if (this.config.uploadStream != null) {
                            // The upload is copied in chunks of uploadBufferSize bytes.
                            InputStream bufferedInputStream = new BufferedInputStream(this.config.uploadStream, this.config.uploadBufferSize);
                            try {
                                try {
                                    try {
                                        this.connection.connect();
                                        BufferedOutputStream outputStream = this.connection.getOutputStream();
                                        byte[] buffer = new byte[this.config.uploadBufferSize];
                                        while (true) {
                                            final int read = bufferedInputStream.read(buffer);
                                            // Stopping on cancel leaves the upload partial; the
                                            // cancel check after this block then returns -104.
                                            if (read == -1 || this.canceled) {
                                                break;
                                            }
                                            outputStream.write(buffer, 0, read);
                                            // The progress listener gets the size of this chunk,
                                            // not a running total: three full chunks of 8192 bytes
                                            // report 8192 three times, while the multipart path
                                            // reports cumulative bytes.
                                            runOnHandler(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ProgressListener listener = HttpRequest.this.progressListener;
                                                    if (listener != null) {
                                                        listener.onProgress(HttpRequest.this, read);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (IOException ex) {
                                        this.error = new AdError(-105, "Upload File Exception:" + ex.getMessage());
                                        notifyFailure(this.error);
                                        return this.error;
                                    }
                                } finally {
                                    // Runs even when the catch above returns. Both streams are
                                    // closed, and errors while closing are ignored.
                                    try {
                                        bufferedInputStream.close();
                                        this.config.uploadStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            } catch (Exception ex) {
                                // Catches non-I/O failures from the upload, such as runtime
                                // exceptions, and reports them with the generic -1 code.
                                this.error = new AdError(-1, "Exception:" + ex.getMessage());
                                notifyFailure(this.error);
                                return this.error;
                            }
                        } else if (this.config.method == HttpConnection.HttpMethod.POST && this.config.parts != null && this.config.parts.size() > 0) {
                            try {
                                // Parts with a source become file parts and the others become form
                                // fields whose value is getPath(). The progress listener is
                                // replaced for each file part, leaving the last one in place, and
                                // they all forward to the same progressListener.
                                for (DataSource dataSource : this.config.parts) {
                                    if (dataSource.hasSource()) {
                                        this.connection.setUploadProgressListener(new HttpConnection.UploadProgressListener() {
                                            @Override
                                            public void onProgress(final long uploaded, final long total) {
                                                HttpRequest.this.runOnHandler(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ProgressListener listener = HttpRequest.this.progressListener;
                                                        if (listener != null) {
                                                            listener.onProgress(HttpRequest.this, uploaded);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        InputStream partStream = dataSource.getStream();
                                        // When a part has no ready stream, its file is opened
                                        // instead; a missing file fails the whole request with
                                        // -102.
                                        if (partStream == null) {
                                            try {
                                                partStream = new BufferedInputStream(new FileInputStream(dataSource.getFile()));
                                            } catch (FileNotFoundException ex) {
                                                this.error = new AdError(-102, "upload file not found");
                                                notifyFailure(this.error);
                                                return this.error;
                                            }
                                        }
                                        this.connection.addFilePart(dataSource.getName(), dataSource.getPath(), dataSource.getMimeType(), partStream);
                                    } else {
                                        this.connection.addFormField(dataSource.getName(), dataSource.getPath());
                                    }
                                }
                            } catch (IOException ex) {
                                this.error = new AdError(-105, "Upload Multi Parts IO Exception:" + ex.getMessage());
                                notifyFailure(this.error);
                                return this.error;
                            } catch (Exception ex) {
                                this.error = new AdError(-1, "Exception:" + ex.getMessage());
                                notifyFailure(this.error);
                                return this.error;
                            }
                        }
                    }
                    // A cancel during the upload ends here with -104 before any response is read.
                    if (this.canceled) {
                        this.error = new AdError(-104, "connection is canceled");
                        return this.error;
                    }
                    this.responseCode = this.connection.getResponseCode();
                    this.responseMessage = this.connection.getResponseMessage();
                    Map<String, List<String>> headerFields = this.connection.getHeaderFields();
                    this.responseHeaders = new HashMap();
                    // Multiple values of a response header are joined with ",". Entries with a
                    // null key are dropped, so getResponseHeader finds only named headers.
                    for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                        String join = TextUtils.join(",", entry.getValue());
                        if (entry.getKey() != null) {
                            this.responseHeaders.put(entry.getKey(), join);
                        }
                    }
                    // onStart is queued after the status and headers are stored but before the
                    // body is read, so a listener can inspect the response code and headers.
                    runOnHandler(new Runnable() {
                        @Override
                        public void run() {
                            StartListener listener = HttpRequest.this.startListener;
                            if (listener != null) {
                                listener.onStart(HttpRequest.this);
                            }
                        }
                    });
                    if (this.config.downloadFile != null) {
                        try {
                            // 206 Partial Content resumes into the existing file
                            if (this.responseCode != 206) {
                                // Any other status starts the file over, so a full response never
                                // gets appended after stale bytes.
                                this.config.downloadFile.delete();
                            }
                            // The append flag is true only for 206, so that a partial response
                            // continues the existing file.
                            this.config.downloadStream = new BufferedOutputStream(new FileOutputStream(this.config.downloadFile, this.responseCode == 206));
                        } catch (Exception ex) {
                            this.error = new AdError(-102, "download file can't access");
                            notifyFailure(this.error);
                            return this.error;
                        }
                    }
                    InputStream responseStream = new BufferedInputStream(this.connection.getInputStream(), this.config.downloadBufferSize);
                    byte[] buffer = new byte[this.config.downloadBufferSize];
                    // 0 when the Content-Length header is missing or not a number, so DataListener
                    // receivers must treat a total of 0 as unknown.
                    final long contentLength = getContentLength();
                    long received = 0;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try {
                        while (true) {
                            int read = responseStream.read(buffer);
                            // On cancel the bytes read so far still go into responseBody. The
                            // method then returns null, but runOnHandler drops the success
                            // callback.
                            if (read == -1 || this.canceled) {
                                if (this.config.downloadStream == null) {
                                    this.responseBody = byteArrayOutputStream.toByteArray();
                                }
                                break;
                            }
                            // A fresh copy is needed because buffer is overwritten by the next
                            // read while the posted runnable may still be using this chunk.
                            final byte[] chunk = new byte[read];
                            System.arraycopy(buffer, 0, chunk, 0, read);
                            // Cumulative count including this chunk: with 8192 bytes already
                            // received and 4000 read now, onData gets 12192 as received, and
                            // contentLength as total.
                            final long total = read + received;
                            if (this.config.downloadStream != null) {
                                this.config.downloadStream.write(chunk);
                            } else {
                                byteArrayOutputStream.write(chunk);
                            }
                            runOnHandler(new Runnable() {
                                @Override
                                public void run() {
                                    DataListener listener = HttpRequest.this.dataListener;
                                    if (listener != null) {
                                        listener.onData(HttpRequest.this, chunk, total, contentLength);
                                    }
                                }
                            });
                            received = total;
                        }
                        if (this.config.downloadStream != null) {
                            this.config.downloadStream.flush();
                        }
                    } catch (IOException ex) {
                        this.error = new AdError(-105, "Get Response Data Bytes, Exception:" + ex.getMessage());
                        notifyFailure(this.error);
                        return this.error;
                    } finally {
                        // Closes the response stream, the memory buffer and any download file,
                        // even after the catch above returns, ignoring errors from closing.
                        try {
                            responseStream.close();
                            byteArrayOutputStream.close();
                            if (this.config.downloadStream != null) {
                                this.config.downloadStream.close();
                            }
                        } catch (IOException ignored) {
                        }
                    }
                    // The state becomes Finished only when this runnable runs, so a caller polling
                    // getState from another thread may briefly still see Running.
                    runOnHandler(new Runnable() {
                        @Override
                        public void run() {
                            HttpRequest.this.state = RequestState.Finished;
                            ResponseListener listener = HttpRequest.this.responseListener;
                            if (listener != null) {
                                listener.onSuccess(HttpRequest.this);
                            }
                        }
                    });
                    return null;
                } catch (Exception ex) {
                    this.error = new AdError(-1, "Exception:" + ex.getMessage());
                    notifyFailure(this.error);
                    return this.error;
                }
            } finally {
                // Always disconnects, including after the early returns inside the try, and
                // ignores any exception it throws.
                try {
                    if (this.connection != null) {
                        this.connection.disconnect();
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // The request was canceled before any work began; the error is returned without a
            // callback.
            this.error = new AdError(-104, "connection is canceled");
        }
        return this.error;
    }

    /**
     * Runs on the handler thread and calls the listener directly instead of through runOnHandler,
     * then shuts down, which stops the worker's loops and clears the listeners. After a cancel it
     * does not run, because shutdown removes the posted callback.
     */
    public final void onTimeout() {
        this.state = RequestState.Failed;
        ResponseListener listener = this.responseListener;
        if (listener != null) {
            listener.onFailure(this, new AdError(-107, "Connect timeout"));
        }
        shutdown();
    }

    /**
     * Clearing all four listeners means any runnable already queued finds null and does nothing.
     */
    public final void cleanListener() {
        Logger.log("SharpLog", "cleanListener");
        this.responseListener = null;
        this.progressListener = null;
        this.startListener = null;
        this.dataListener = null;
    }

    /**
     * The flag is set before the listeners are cleared, so that work the worker queues after this
     * point is dropped by runOnHandler.
     */
    public final void shutdown() {
        this.canceled = true;
        cleanListener();
        Runnable timeout = this.timeoutRunnable;
        if (timeout != null) {
            this.handler.removeCallbacks(timeout);
        }
    }

    public byte[] getResponseBody() {
        return this.responseBody;
    }

    /**
     * A failed parse stores null, so each later call parses the body again.
     */
    public JSONObject getJson() {
        if (this.json == null && this.responseBody != null) {
            this.json = parseJson(this.responseBody);
        }
        return this.json;
    }

    /**
     * Decodes with the platform default charset; for a file download this gives an empty string.
     */
    public String getResponseString() {
        return new String(this.responseBody);
    }

    /**
     * Missing or malformed Content-Length values make Long.parseLong throw, which is swallowed,
     * giving 0.
     */
    public long getContentLength() {
        long length = 0;
        try {
            length = Long.parseLong(getResponseHeader("Content-Length"));
        } catch (Exception ignored) {
        }
        return length;
    }

    public AdError getError() {
        return this.error;
    }

    public Map<String, String> getResponseHeaders() {
        return this.responseHeaders;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getResponseMessage() {
        return this.responseMessage;
    }

    public RequestState getState() {
        return this.state;
    }

    public String getUrl() {
        return this.config.url;
    }

    /**
     * True only for a Finished request with no error and a status from 200 to 399: for example,
     * 304 gives true and 404 gives false.
     */
    public boolean isSuccessful() {
        boolean finishedWithoutError = true;
        if (this.state != RequestState.Finished || this.error != null) {
            finishedWithoutError = false;
        }
        return finishedWithoutError & (this.responseCode >= 200 && this.responseCode < 400);
    }
}
