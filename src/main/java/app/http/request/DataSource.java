/*
 * Holds a data source's location (path or URL), its content (stream or file), its name and its
 * MIME type in public fields with getters.
 */
package app.http.request;

import java.io.File;
import java.io.InputStream;

public class DataSource {
    public String path;
    public String url;
    public InputStream stream;
    public File file;
    public String name;
    public String mimeType;

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    /**
     * Only a stream or a file counts, so a source with just a path or url returns false.
     */
    public boolean hasSource() {
        return (stream != null) || (file != null);
    }
}
