package app.http.request.connection;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * One HttpURLConnection exchange: request settings and headers, a raw or multipart body, then the
 * response code, headers and body stream. Parameters given to the static factories go into the
 * URL query.
 */
public class HttpConnection {

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE,
        HEAD
    }

    public interface UploadProgressListener {
        /**
         * uploaded counts every body byte written so far; total is -1 because the part length is
         * not known in advance.
         */
        void onProgress(long uploaded, long total);
    }

    /**
     * Written between the parts and named in the Content-Type header; both places must use this
     * same value.
     */
    public static final String BOUNDARY = "00content0boundary00";
    public static final String CRLF = "\r\n";

    public final HttpURLConnection connection;
    public final HttpMethod method;
    public BufferedOutputStream output;
    public int bufferSize = 8192;
    // Set once the first multipart part is written; the closing boundary is added before reading
    // the response.
    public boolean multipart = false;
    /**
     * Counts file-part bytes over all parts of this connection; form fields and part headers are
     * not counted.
     */
    public long uploaded = 0;
    public UploadProgressListener uploadProgressListener;

    public HttpConnection(String url, HttpMethod method) throws IOException {
        this.method = method;
        // openConnection does not connect yet, so settings and headers can still be set until
        // connect or the first stream access.
        this.connection = (HttpURLConnection) new URL(url).openConnection();
        this.connection.setRequestMethod(method.name());
        // A body can only be sent when output is enabled before the connection opens.
        if (method == HttpMethod.POST || method == HttpMethod.PUT) {
            this.connection.setDoOutput(true);
        }
    }

    public static HttpConnection get(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(appendParams(url, params, encode), HttpMethod.GET);
    }

    public static HttpConnection post(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(appendParams(url, params, encode), HttpMethod.POST);
    }

    public static HttpConnection put(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(appendParams(url, params, encode), HttpMethod.PUT);
    }

    public static HttpConnection delete(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(appendParams(url, params, encode), HttpMethod.DELETE);
    }

    public static HttpConnection head(String url, Map<String, String> params, boolean encode) throws IOException {
        return new HttpConnection(appendParams(url, params, encode), HttpMethod.HEAD);
    }

    /**
     * Throws MalformedURLException for a URL that cannot be parsed.
     */
    public static void checkUrl(String url) throws MalformedURLException {
        new URL(url);
    }

    /**
     * Adds the params as a query: "?" when the URL has none yet, "&" otherwise. With encode the
     * names and values are URL-encoded as UTF-8.
     */
    public static String appendParams(String url, Map<String, String> params, boolean encode) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        // Parameters are added in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty one, e.g. "b=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(separator)
                    .append(encode ? URLEncoder.encode(entry.getKey(), "UTF-8") : entry.getKey())
                    .append('=')
                    .append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            separator = '&';
        }
        return sb.toString();
    }

    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    public void setFollowRedirects(boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    public void setUserAgent(String userAgent) {
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
    }

    /**
     * Without compression the server is asked for the identity encoding; with it the platform's
     * transparent gzip handling applies.
     */
    public void setCompression(boolean compression) {
        if (!compression) {
            connection.setRequestProperty("Accept-Encoding", "identity");
        }
    }

    public void setKeepAlive(boolean keepAlive) {
        connection.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
    }

    /**
     * Size of the buffer of the request body stream.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * A name that is not an HTTP token (RFC 7230) is no valid header, and a server answers the
     * request with 400: such a header is left out.
     */
    public void setHeader(String name, String value) {
        // The pattern needs at least one character, so an empty name is left out too.
        if (!name.matches("[!#$%&'*+.^_`|~0-9A-Za-z-]+")) {
            return;
        }
        connection.setRequestProperty(name, value);
    }

    public void setUploadProgressListener(UploadProgressListener listener) {
        this.uploadProgressListener = listener;
    }

    /**
     * Opens the connection; does nothing once it is open.
     */
    public void connect() throws IOException {
        connection.connect();
    }

    public BufferedOutputStream getOutputStream() throws IOException {
        // Created on first use, so a request without a body never opens the output stream; all
        // parts share this one buffer.
        if (output == null) {
            output = new BufferedOutputStream(connection.getOutputStream(), bufferSize);
        }
        return output;
    }

    public void addFormField(String name, String value) throws IOException {
        // There is no filename and no Content-Type line, so the part is a plain form field.
        writePartHeader(name, null, null);
        getOutputStream().write(value.getBytes("UTF-8"));
    }

    /**
     * Copies the stream into a file part and closes it, reporting the bytes written so far to the
     * upload progress listener after each chunk.
     */
    public void addFilePart(String name, String fileName, String contentType, InputStream stream) throws IOException {
        writePartHeader(name, fileName, contentType == null ? "application/octet-stream" : contentType);
        BufferedOutputStream out = getOutputStream();
        // Each loop reads and writes at most bufferSize bytes.
        byte[] buffer = new byte[bufferSize];
        try {
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                uploaded += read;
                if (uploadProgressListener != null) {
                    uploadProgressListener.onProgress(uploaded, -1);
                }
            }
        } finally {
            // The stream is closed even when writing fails.
            stream.close();
        }
    }

    public final void writePartHeader(String name, String fileName, String contentType) throws IOException {
        // Set only before the first part, because request headers can no longer be changed once
        // the body stream is open.
        if (!multipart) {
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        }
        StringBuilder sb = new StringBuilder();
        // Later parts start with CRLF, which ends the previous part's data before the next
        // boundary.
        sb.append(multipart ? CRLF : "").append("--").append(BOUNDARY).append(CRLF);
        sb.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            sb.append("; filename=\"").append(fileName).append('"');
        }
        sb.append(CRLF);
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append(CRLF);
        }
        sb.append(CRLF);
        multipart = true;
        getOutputStream().write(sb.toString().getBytes("UTF-8"));
    }

    /**
     * Ends the multipart body and closes the request body, so the response can be read.
     */
    public final void closeOutput() throws IOException {
        if (output == null) {
            return;
        }
        if (multipart) {
            // The closing delimiter is the boundary followed by "--".
            output.write((CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
        }
        output.close();
        // Reset so that later calls return at once; getResponseCode and getResponseMessage each
        // call this.
        output = null;
        multipart = false;
    }

    public int getResponseCode() throws IOException {
        closeOutput();
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        closeOutput();
        return connection.getResponseMessage();
    }

    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    /**
     * The response body; for an error status (400 and above) the error body, empty if there is
     * none.
     */
    public InputStream getInputStream() throws IOException {
        // This goes through getResponseCode, so any request body is finished first.
        if (getResponseCode() < 400) {
            return connection.getInputStream();
        }
        InputStream errorStream = connection.getErrorStream();
        // An empty stream, so callers always get a non-null body.
        return errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]);
    }

    public void disconnect() {
        connection.disconnect();
    }
}
