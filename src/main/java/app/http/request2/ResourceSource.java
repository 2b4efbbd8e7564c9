/*
 * Names a resource by key and path; its content is either an InputStream or a File, set on the
 * public fields after construction.
 */
package app.http.request2;

import java.io.File;
import java.io.InputStream;

public class ResourceSource {
    public String key = "";
    public String path = "";
    public String encoding = "";
    public String contentType = "";

    public InputStream stream = null;
    public File file;

    public ResourceSource(String key, String path) {
        this.key = key;
        this.path = path;
    }

    public String getContentType(){
        return contentType;
    }

    public String getEncoding(){
        return encoding;
    }

    public InputStream getStream() {
        return stream;
    }

    public boolean hasContent(){
        // Both content fields null means only key and path are known.
        return stream != null || file != null;
    }
    public String getKey() {
        return key;
    }

    public File getFile(){
        return file;
    }

    public String getPath() {
        return path;
    }
}
