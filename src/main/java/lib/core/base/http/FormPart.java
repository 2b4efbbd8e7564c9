/*
 * Holds one multipart form entry: a name plus either a text value or file data from a stream or a
 * File. hasData tells which, and HttpRequest sends the stream rather than the file when both are
 * set.
 */
package lib.core.base.http;

import java.io.File;
import java.io.InputStream;

public class FormPart {

    public String filename;

    public String contentType;

    public String name;
    public File file;
    public String value;
    public InputStream stream;

    public String getFilename() {
        return filename;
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

    public String getValue() {
        return value;
    }

    public boolean hasData() {
        return stream != null || file != null;
    }
}
