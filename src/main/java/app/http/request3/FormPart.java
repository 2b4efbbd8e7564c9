/*
 * Holds one multipart form entry, which AsyncRequest sends either as a file part, read from stream
 * or else file, or as a plain name/value field.
 */
package app.http.request3;

import java.io.File;
import java.io.InputStream;

public class FormPart {
    public String name;
    public File file;
    public String value;
    public InputStream stream;
    public String fileName;
    public String contentType; // 文件内容类型

    public String getValue() {
        return value;
    }

    public String getContentType() {
        return contentType;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * A part with neither a stream nor a file is sent as a text field with value.
     */
    public boolean hasData() {
        return stream != null || file != null;
    }
}
