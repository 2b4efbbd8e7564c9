package app.http.request;

import app.http.request.connection.HttpConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of one request: target and method, query params, headers, a body (stream, file or
 * multipart parts of type P), a download target, timeouts and buffer sizes.
 */
public class RequestConfig<P> {
    public String url;
    public HttpConnection.HttpMethod method = HttpConnection.HttpMethod.GET;
    public Map<String, String> params;
    public Headers headers = new Headers();
    public List<P> parts;
    public File uploadFile;
    public InputStream uploadStream;
    public File downloadFile;
    public OutputStream downloadStream;
    // Also the time the whole asynchronous request may take before it reports a timeout
    public int connectTimeout = 30 * 1000;
    public int readTimeout = 30 * 1000;
    /**
     * 8192 bytes each, the same as the default HttpConnection.bufferSize.
     */
    public int uploadBufferSize = 8192;
    public int downloadBufferSize = 8192;
    public Boolean followRedirects = true;
    public Boolean useCaches = false;
    /**
     * Null when the property is unset; HttpConnection.setUserAgent then leaves the header unset.
     */
    public String userAgent = System.getProperty("http.agent");
    public boolean compression = true;
    public boolean keepAlive = true;

    /**
     * Request headers; a name may hold several values.
     */
    public static class Headers {
        /**
         * LinkedHashMap keeps names in the order they were first added; adding a name again
         * appends a value and replaces nothing.
         */
        public final Map<String, ArrayList<String>> values = new LinkedHashMap<>();

        public void add(String name, String value) {
            ArrayList<String> list = values.get(name);
            if (list == null) {
                list = new ArrayList<>();
                values.put(name, list);
            }
            list.add(value);
        }

        public void addAll(Map<String, String> map) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                add(entry.getKey(), entry.getValue());
            }
        }

        public Map<String, ArrayList<String>> toMap() {
            // The live map, not a copy; changes made through it show in the headers.
            return values;
        }
    }

    public RequestConfig(String url) {
        this.url = url;
    }

    public void setMethod(HttpConnection.HttpMethod method) {
        this.method = method;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setParts(List<P> parts) {
        this.parts = parts;
    }

    /**
     * The body is sent as the upload stream.
     */
    public void setBody(byte[] body) {
        // ByteArrayInputStream wraps the array without copying it, and the stream can be read only
        // once.
        this.uploadStream = new ByteArrayInputStream(body);
    }

    public void setUploadFile(File file) {
        this.uploadFile = file;
    }

    public void setDownloadFile(File file) {
        this.downloadFile = file;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    /**
     * One size for the upload and the download buffers.
     */
    public void setBufferSize(int bufferSize) {
        this.uploadBufferSize = bufferSize;
        this.downloadBufferSize = bufferSize;
    }
}
