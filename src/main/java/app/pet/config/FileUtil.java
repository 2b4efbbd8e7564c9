/*
 * File helpers based on the application context: cache file paths, deletion, creation together
 * with parent directories, quiet closing, and the location and presence check of the downloaded
 * database.
 */
package app.pet.config;

import com.tormerio.app.framework.HSApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * 缓存目录下的文件（或目录）
     */
    public static File getCacheFile(String name) {
        return new File(HSApplication.getAppContext().getCacheDir(), name);
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            // The result of delete is ignored; a file that cannot be deleted stays in place.
            file.delete();
        }
    }

    /**
     * 文件不存在时连同上级目录一起创建
     */
    public static void createFileIfNeeded(File file) throws IOException {
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is ignored; if the directory still does not exist,
                // createNewFile throws IOException.
                parent.mkdirs();
            }
            file.createNewFile();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 成语数据库是否已下载（文件存在且不为空）
     */
    public static boolean checkDatabase() {
        File file = new File(getDatabasePath());
        // A zero-length file counts as not downloaded.
        return file.exists() && file.length() > 0;
    }

    /**
     * 下载的成语数据库文件 chengyu.db 的路径
     */
    public static String getDatabasePath() {
        return HSApplication.getAppContext().getDatabasePath("chengyu.db").getPath();
    }
}
