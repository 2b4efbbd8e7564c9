/*
 * Runs one HTTP request per object, either inline on the caller's thread (startSync) or on a
 * worker thread with callbacks delivered through an Android Handler (start, startOnNewHandler).
 * Callers fill the shared RequestConfig through chained setters; execute then moves state from
 * Init to Running, and doRequest opens the connection, sends headers, uploads a file stream or
 * multipart parts, reads the status and headers, and streams the body into memory or a file.
 * Worker callbacks go through post, which drops work once the volatile canceled flag is set, so
 * cancel, abort and onTimeout silence everything the worker would report later.
 */
package app.http.request2;

import android.os.Handler;
import android.text.TextUtils;

import app.etl.params.AdError;
import app.http.request.RequestConfig;
import app.http.request.connection.HttpConnection;
import app.etl.params.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpRequest {

    /**
     * Receives the final outcome: onSuccess after the body has been fully read, onFailure for
     * every error passed to fail and for a connect timeout.
     */
    public interface ResponseListener {
        void onSuccess(HttpRequest request);

        void onFailure(HttpRequest request, AdError error);
    }

    /**
     * Receives upload progress. For a raw upload stream the value is the byte count of the chunk
     * just written, not a running total; multipart uploads pass the connection's bytesWritten
     * figure.
     */
    public interface ProgressListener {
        void onProgress(HttpRequest request, long progress);
    }

    /**
     * Called once the status line and response headers have been read, before any body bytes are
     * delivered.
     */
    public interface StartListener {
        void onStart(HttpRequest request);
    }

    /**
     * Each call gets its own copy of one body chunk. offset is the cumulative byte count including
     * this chunk, and total is the Content-Length, or 0 when that header is missing or unparsable.
     */
    public interface DataListener {
        void onDownloadData(HttpRequest request, byte[] partData, long offset, long total);
    }

    /**
     * Set by start and used both to post callbacks and to schedule and remove the timeout task;
     * startSync never assigns it.
     */
    public Handler handler;
    public RequestConfig<ResourceSource> config;
    /**
     * Filled with response headers once doRequest reads them, one comma-joined string per name;
     * getHeader matches the key exactly as the connection reported it.
     */
    public Map<String, String> headers;

    public ResponseListener responseListener;
    public ProgressListener progressListener;
    public StartListener startListener;
    public DataListener dataListener;

    public HttpConnection connection;
    /**
     * Scheduled only in asynchronous mode. It is removed once the response code arrives, when the
     * worker finishes, or on abort.
     */
    public Runnable timeoutTask;

    /**
     * Holds the last error from execute or doRequest and is cleared at the start of each execute.
     */
    public AdError error = null;

    public State state = State.Init;

    /**
     * When true, post runs callbacks inline on the current thread instead of through handler.
     */
    public boolean sync = false;

    /**
     * Volatile because cancel or onTimeout set it on another thread while the worker's upload and
     * download loops poll it.
     */
    public volatile boolean canceled = false;

    /**
     * Stays -1 until the connection returns a response code.
     */
    public int statusCode;
    public String statusMessage;
    /**
     * Stays empty until a body read without a download file completes. When a download file is
     * set, the bytes go to the file and this remains empty.
     */
    public byte[] responseBody;

    public HttpRequest(String url) {
        this(url, HttpConnection.HttpMethod.GET);
    }

    /**
     * These defaults are what isSuccessful and the getters report before any response arrives.
     */
    public HttpRequest(String url, HttpConnection.HttpMethod method) {
        this.state = State.Init;
        this.statusCode = -1;
        this.statusMessage = "";
        this.headers = new HashMap<String, String>();
        this.responseBody = new byte[0];

        this.config = new RequestConfig(url);
        this.config.setMethod(method);
    }

    /**
     * Only the connect timeout is set. In asynchronous mode it is also the delay before the
     * Handler timeout task fires.
     */
    public HttpRequest setTimeout(int timeout) {
        this.config.setConnectTimeout(timeout);
        return this;
    }

    public HttpRequest setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
        return this;
    }

    public HttpRequest setDataListener(DataListener listener) {
        this.dataListener = listener;
        return this;
    }

    public HttpRequest setDownloadFile(File file) {
        this.config.setDownloadFile(file);
        return this;
    }

    public HttpRequest addHeader(String key, String value) {
        // Values added under the same key are later joined with ';' into a single request header
        // by doRequest.
        this.config.headers.add(key, value);
        return this;
    }

    public HttpRequest setParts(List<ResourceSource> parts) {
        this.config.setParts(parts);
        return this;
    }

    public HttpRequest setParams(Map<String, String> params) {
        this.config.setParams(params);
        return this;
    }

    public HttpRequest setBufferSize(int bufferSize) {
        this.config.setBufferSize(bufferSize);
        return this;
    }

    /**
     * String.getBytes encodes with the platform default charset.
     */
    public HttpRequest setBody(String body) {
        this.config.setBody(body.getBytes());
        return this;
    }

    public String getHeader(String key) {
        return this.headers.get(key);
    }

    /**
     * Sets Canceled before calling abort. Callbacks that were already posted but have not yet run
     * are skipped, because post re-checks canceled when they run.
     */
    public void cancel() {
        Logger.debug("SharpLog", "cancel has been invoked");
        this.state = State.Canceled;
        abort();
    }

    /**
     * Callbacks and the timeout task go to this handler; execute then starts a worker thread.
     */
    public void start(Handler handler) {
        this.sync = false;
        this.handler = handler;
        execute();
    }

    /**
     * The failure is delivered through post. In asynchronous mode, state becomes Failed only when
     * the handler runs it, and nothing happens at all once canceled is set.
     */
    public void fail(final AdError error) {
        post(new Runnable() {
            @Override
            public void run() {
                state = State.Failed;
                if (responseListener != null) {
                    responseListener.onFailure(HttpRequest.this, error);
                }
            }

        });
    }

    /**
     * Checks canceled twice: here to avoid queuing, and again inside the wrapper, because a cancel
     * can happen between posting and running. With sync false and no handler, the runnable is
     * simply dropped.
     */
    public final void post(Runnable runnable) {
        if (this.canceled)
            return;

        final Runnable ranla = runnable;
        runnable = new Runnable() {

            @Override
            public void run() {
                if (canceled)
                    return;

                ranla.run();
            }
        };
        if (sync) {
            runnable.run();
        } else {
            if (handler != null) {
                handler.post(runnable);
            }
        }
    }

    public final void clearListeners() {
        Logger.debug("SharpLog", "cleanListener");
        this.responseListener = null;
        this.progressListener = null;
        this.startListener = null;
        this.dataListener = null;
    }

    /**
     * Setting canceled makes post drop later callbacks and ends the worker's upload and download
     * loops at their next chunk. Listeners are cleared and any pending timeout task is removed.
     */
    public final void abort() {
        this.canceled = true;
        clearListeners();

        if (this.timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Runs on the handler thread. The -107 failure is reported directly rather than through post,
     * before abort sets canceled; after that, the worker's later callbacks are dropped and its
     * loops stop.
     */
    public final void onTimeout() {
        this.state = State.Failed;
        if (this.responseListener != null) {
            this.responseListener.onFailure(this,
                    new AdError(-107, "Connect timeout"));
        }
        abort();
    }

    /**
     * Decodes with the platform default charset.
     */
    public String getResponseText() {
        return new String(this.responseBody);
    }

    /**
     * A missing header makes parseLong throw, so the result is 0; for example, "Content-Length:
     * 2048" gives 2048.
     */
    public long getContentLength() {
        long len = 0;
        String lenHeader = this.getHeader("Content-Length");
        try {
            len = Long.parseLong(lenHeader);
        } catch (Exception e) {
        }
        return len;
    }

    public AdError getError() {
        return this.error;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public String getUrl() {
        return config.url;
    }

    /**
     * All three conditions are evaluated with the non-short-circuit &. For example, a finished
     * request with status 304 and no error counts as successful, while 404 does not.
     */
    public boolean isSuccessful() {
        return this.state == State.Finished
                & this.error == null
                & (this.statusCode >= 200 && this.statusCode < 400);
    }

    /**
     * Returns the error when the request ran synchronously or could not start, and null once an
     * asynchronous run has been launched.
     */
    public final AdError execute() {
        this.error = null;
        // A request runs only once. A second call fails with -101 and leaves state unchanged.
        if (State.Init != this.state) {
            this.error = new AdError(-101,
                    "Connection has run!");
            fail(this.error);
            return this.error;
        }
        this.state = State.Running;

        // Synchronous mode schedules no Handler timeout task and starts no worker; only the
        // timeouts passed to the connection apply.
        if (this.sync) {
            return doRequest();
        }

        this.timeoutTask = new Runnable() {

            @Override
            public void run() {
                onTimeout();
            }
        };
        // The timeout task fires on the handler after config.connectTimeout milliseconds unless the
        // response has started; it is also removed once doRequest returns.
        handler.postDelayed(this.timeoutTask, config.connectTimeout);

        // The worker removes the timeout task when doRequest returns by any path, including the
        // early error returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRequest();
                handler.removeCallbacks(timeoutTask);
            }
        }).start();
        return null;
    }

    /**
     * new Handler() binds to the current thread's Looper, so this must be called on a thread that
     * has one.
     */
    public void startOnNewHandler() {
        Handler handler = new Handler();
        start(handler);
    }

    /**
     * Returns null on success and the error otherwise. It never sets Finished itself; the posted
     * success callback does.
     */
    public AdError doRequest() {
        // A request canceled before the worker started gets -104 without any failure callback.
        if (this.canceled) {
            this.error = new AdError(-104, "connection is canceled");
        } else {
            // verify url
            try {
                HttpConnection.checkUrl(config.url);
            } catch (Exception e) {
                this.error = new AdError(-103,
                        "URL is invalid:" + e.getMessage());
                fail(this.error);
                return this.error;
            }

            // The upload file is opened before any connection is made, so a missing file fails
            // with -102 without contacting the server.
            if (this.config.uploadFile != null) {
                try {
                    config.uploadStream = new BufferedInputStream(new FileInputStream(this.config.uploadFile));
                } catch (FileNotFoundException e1) {
                    this.error = new AdError(-102,
                            "upload file not found");
                    fail(this.error);
                    return this.error;
                }
            }
            try {
                // initial connection
                switch (this.config.method) {
                    case GET:
                        this.connection = HttpConnection.get(this.config.url,
                                this.config.params, true);
                        break;
                    case DELETE:
                        this.connection = HttpConnection.delete(this.config.url,
                                this.config.params, true);
                        break;
                    case HEAD:
                        this.connection = HttpConnection.head(this.config.url,
                                this.config.params, true);
                        break;
                    case POST:
                        this.connection = HttpConnection.post(this.config.url,
                                this.config.params, true);
                        break;
                    case PUT:
                        this.connection = HttpConnection.put(this.config.url,
                                this.config.params, true);
                        break;
                    default:
                        break;
                }

                this.connection.setFollowRedirects(config.followRedirects);
                this.connection.setConnectTimeout(this.config.connectTimeout);
                this.connection.setReadTimeout(this.config.readTimeout);
                this.connection.setUseCaches(this.config.useCaches);
                this.connection.setUserAgent(this.config.userAgent);

                Map<String, ArrayList<String>> map = this.config.headers.toMap();
                if (map != null && !map.isEmpty()) {
                    Iterator<Map.Entry<String, ArrayList<String>>> item = map
                            .entrySet().iterator();
                    while (item.hasNext()) {
                        Map.Entry<String, ArrayList<String>> entrySet = item
                                .next();
                        List<String> value = entrySet.getValue();
                        if (null == value || value.size() <= 0)
                            continue;

                        // User-Agent is skipped here because it was already set from config
                        // through setUserAgent.
                        String key = entrySet.getKey();
                        if (key.equalsIgnoreCase("User-Agent")) {
                            continue;
                        }
                        // Multiple values are joined with ';'; for example, values a and b for
                        // Accept become "a;b".
                        StringBuilder sb = new StringBuilder(value.get(0));
                        for (int i = 1; i < value.size(); i++) {
                            sb.append(";");
                            sb.append(value.get(i));
                        }
                        this.connection.setHeader(key, sb.toString());
                    }
                }

                // If it is to upload file
                if (this.config.method == HttpConnection.HttpMethod.POST
                        || this.config.method == HttpConnection.HttpMethod.PUT) {
                    // A raw upload stream takes precedence over multipart parts. Parts are sent
                    // only for POST, and only when no upload stream is set.
                    if (this.config.uploadStream != null) {
                        final BufferedInputStream uploadInput = new BufferedInputStream(
                                this.config.uploadStream, this.config.uploadBufferSize);
                        try {
                            this.connection.connect();
                            BufferedOutputStream output = this.connection
                                    .getOutputStream();

                            byte[] buffer = new byte[this.config.uploadBufferSize];
                            int count = 0;
                            // Breaking on cancel stops sending, and the cancel check after the
                            // upload then returns -104.
                            while ((count = uploadInput.read(buffer)) != -1) {
                                if (this.canceled) {
                                    break;
                                }
                                output.write(buffer, 0, count);

                                // The chunk size is captured in a final copy because count is
                                // reassigned by the next read before the callback runs.
                                final int countcall = count;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressListener != null) {
                                            progressListener
                                                    .onProgress(
                                                            HttpRequest.this,
                                                            countcall);
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            this.error = new AdError(
                                    -105,
                                    "Upload File Exception:" + e.getMessage());
                            fail(this.error);
                            return this.error;
                        } finally {
                            // Both the buffering wrapper and the original stream are closed, and
                            // close errors are ignored.
                            try {
                                uploadInput.close();
                                this.config.uploadStream.close();
                            } catch (IOException e) {
                            }
                        }
                    } else if (this.config.method == HttpConnection.HttpMethod.POST
                            && this.config.parts != null
                            && this.config.parts.size() > 0) {
                        try {
                            // Parts with content are sent as file parts, read from their stream
                            // or, if that is null, from their opened file. Other parts become form
                            // fields, with getPath as the value.
                            for (ResourceSource part : this.config.parts) {
                                if (part.hasContent()) {
                                    this.connection
                                            .setUploadProgressListener(new HttpConnection.UploadProgressListener() {

                                                @Override
                                                public void onProgress(
                                                        final long bytesWritten,
                                                        long totalSize) {
                                                    post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (progressListener != null) {
                                                                progressListener
                                                                        .onProgress(
                                                                                HttpRequest.this,
                                                                                bytesWritten);
                                                            }
                                                        }
                                                    });
                                                }
                                            });

                                    InputStream inputs = part.getStream();
                                    if (inputs == null) {
                                        try {
                                            inputs = new BufferedInputStream(
                                                    new FileInputStream(part.getFile()));
                                        } catch (FileNotFoundException e1) {
                                            this.error = new AdError(
                                                    -102,
                                                    "upload file not found");
                                            fail(this.error);
                                            return this.error;
                                        }
                                    }
                                    this.connection.addFilePart(
                                            part.getKey(),
                                            part.getEncoding(),
                                            part.getContentType(), inputs);
                                } else {
                                    this.connection.addFormField(
                                            part.getKey(),
                                            part.getPath());
                                }
                            }
                        } catch (IOException e) {
                            this.error = new AdError(
                                    -105,
                                    "Upload Multi Parts IO Exception:"
                                            + e.getMessage());
                            fail(this.error);
                            return this.error;
                        }
                    }
                }

                // after upload data completed and get response
                if (this.canceled) {
                    // Cancellation here returns -104 without a failure callback; abort has already
                    // cleared the listeners.
                    this.error = new AdError(-104,
                            "connection is canceled");
                    return this.error;
                }

                this.statusCode = this.connection.getResponseCode();
                // Once the status arrives the timeout can no longer fire. In synchronous mode
                // timeoutTask is null, so handler is never touched.
                if (this.timeoutTask != null) {
                    handler.removeCallbacks(this.timeoutTask);
                }
                this.statusMessage = this.connection.getResponseMessage();

                // headers
                Map<String, List<String>> headersMap = this.connection
                        .getHeaderFields();
                // A fresh map replaces the one created by the constructor, and multiple values for
                // one name are joined with ','.
                this.headers = new HashMap<String, String>();
                for (Map.Entry<String, List<String>> header : headersMap
                        .entrySet()) {
                    String value = TextUtils.join(",", header.getValue());
                    this.headers.put(header.getKey(), value);
                }

                post(new Runnable() {
                    @Override
                    public void run() {
                        if (startListener != null) {
                            startListener.onStart(HttpRequest.this);
                        }
                    }
                });

                long total = this.getContentLength();
                // if it is to get file
                if (this.config.downloadFile != null) {
                    try {
                        // A 206 partial response appends to the existing file; any other status
                        // deletes the file and writes from byte 0. For example, status 200 deletes
                        // the file and opens it without append.
                        if (statusCode != 206) {
                            this.config.downloadFile.delete();
                        }
                        // a partial response is appended to the existing file
                        FileOutputStream fileOutput = new FileOutputStream(
                                this.config.downloadFile, statusCode == 206);
                        this.config.downloadStream = new BufferedOutputStream(
                                fileOutput);
                    } catch (Exception e) {
                        this.error = new AdError(
                                -102,
                                "download file can't access");
                        fail(this.error);
                        return this.error;
                    }
                }

                InputStream input = new BufferedInputStream(
                        this.connection.getInputStream(), this.config.downloadBufferSize);
                byte[] buffer = new byte[this.config.downloadBufferSize];

                int count;
                long soFarTotalCount = 0;
                ByteArrayOutputStream bufferedData = new ByteArrayOutputStream();

                try {
                    while ((count = input.read(buffer)) != -1) {
                        if (this.canceled) {
                            break;
                        }

                        // A fresh copy per chunk is needed because buffer is overwritten by the
                        // next read, while the posted callback may run later on the handler
                        // thread.
                        final byte[] partData = new byte[count];
                        System.arraycopy(buffer, 0, partData, 0, count);
                        soFarTotalCount += count;

                        if (this.config.downloadStream != null) {
                            this.config.downloadStream.write(partData);
                        } else {
                            bufferedData.write(partData);
                        }

                        // offset is the running total after this chunk: chunks of 4096 and 1000
                        // bytes report 4096 and then 5096.
                        final long offset = soFarTotalCount;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (dataListener != null) {
                                    dataListener.onDownloadData(
                                            HttpRequest.this, partData, offset, total);
                                }
                            }
                        });
                    }

                    // After a cancel, the loop breaks and this still runs with the bytes read so
                    // far; the success post that follows is then dropped by post.
                    if (this.config.downloadStream == null) {
                        this.responseBody = bufferedData.toByteArray();
                    } else {
                        this.config.downloadStream.flush();
                    }
                } catch (IOException e) {
                    this.error = new AdError(
                            -105,
                            "Get Response Data Bytes, Exception:"
                                    + e.getMessage());
                    fail(this.error);
                    return this.error;
                } finally {
                    try {
                        input.close();
                        bufferedData.close();

                        if (this.config.downloadStream != null) {
                            this.config.downloadStream.close();
                        }
                    } catch (IOException e) {
                    }
                }

                // state becomes Finished inside the callback, so in asynchronous mode isSuccessful
                // turns true only after the handler has run it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        state = State.Finished;
                        if (responseListener != null) {
                            responseListener.onSuccess(HttpRequest.this);
                        }
                    }

                });
                return null;

            } catch (Exception e) {
                // Any exception not handled above becomes error -1, carrying its message.
                this.error = new AdError(-1,
                        "Exception:" + e.getMessage());
                fail(this.error);
                return this.error;
            } finally {
                // disconnect runs on every exit from the try, including the early returns.
                if (this.connection != null) {
                    this.connection.disconnect();
                }
            }
        }
        return this.error;
    }

    /**
     * Blocks the calling thread for the whole request, and callbacks run inline before this
     * returns.
     */
    public void startSync() {
        this.sync = true;
        execute();
    }

    /**
     * Init until execute, Running while the request is in flight, Finished or Failed as set by the
     * posted callbacks, and Canceled as set by cancel.
     */
    public enum State {
        Init, Running, Finished, Failed, Canceled
    }

}
