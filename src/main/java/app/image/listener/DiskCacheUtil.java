/*
 * Picks a cache directory once and remembers it in a static field, then maps each URL to a file
 * inside that directory named by the MD5 hex of the URL. getCacheDir prefers the external cache
 * directory when storage is mounted, the directory is writable and getFreeSpaceMb reports at least
 * 10 MB free; otherwise it uses the internal cache directory. writeFile stores downloaded bytes at
 * such a path, creating the parent directories first and deleting the file when a write throws. A
 * failure while choosing a directory gives null, which getCachePath turns into an empty string.
 */
package app.image.listener;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 缓存工具，负责存储数据的缓存
 */
public class DiskCacheUtil {

    /**
     * 缓存目录,如果没有设置就用默认的目录
     */
    public static String cacheDir;

    /**
     * 获取缓存目录，如果不存在就创建
     *
     * @param context 上下文
     * @return 缓存目录
     */
    public static String getCacheDir(Context context) {
        try {
            // Only a call that finds cacheDir unset chooses a directory; later calls reuse the
            // stored path even if storage state changes, but still run mkdirs on it.
            if (cacheDir == null) {
                // 外部缓存目录
                File cache;
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    cache = context.getExternalCacheDir();
                } else {
                    cache = null;
                }
                // An external directory that exists but cannot be written is treated as missing,
                // so the internal cache is used instead.
                if (cache != null && !cache.canWrite()) {
                    cache = null;
                }

                if (cache == null) {
                    // 应用程序缓存文件目录
                    cache = context.getCacheDir();

                    if (cache == null) {
                        return null;
                    }
                } else {

                    // 外部空间小于10M，不用外部目录
                    long freeSpace = getFreeSpaceMb(context);

                    // getFreeSpaceMb returns -1 when it cannot measure, which is below 10, so an
                    // unmeasurable external store also falls back to the internal cache.
                    if (freeSpace < 10) {
                        // 应用程序缓存文件目录
                        cache = context.getCacheDir();
                        if (cache == null) {
                            return null;
                        }
                    }
                }

                // The trailing separator lets callers append a file name directly, as getCachePath
                // does.
                cacheDir = cache.getPath() + File.separator;
            }

            // 创建目录
            File dir = new File(cacheDir);
            // The result of mkdirs is ignored; an already existing directory is the normal case
            // after the first call.
            dir.mkdirs();
            return cacheDir;
        } catch (Exception e) {
            // Any exception, including one from the context calls, is reported as no usable
            // directory.
            return null;
        }
    }

    /**
     * 根据链接创建缓存路径
     *
     * @param context 上下文
     * @param url     链接地址
     * @return 缓存路径
     */
    public static String getCachePath(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            String dir = getCacheDir(context);
            if (TextUtils.isEmpty(dir)) {
                return "";
            } else {
                // The file name is the 32-character hex digest, so the same URL always maps to the
                // same file and ImageLoader can test for it with exists().
                return dir + md5Hex(url);
            }
        }// end if
    }

    /**
     * 生成MD5 128bit Hex值
     *
     * @param s 字符串
     * @return MD5 128bit Hex值
     */
    public static String md5Hex(String s) {
        String ret = null;
        try {
            // A null argument throws inside this try, is caught, and the method returns null.
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(s.getBytes());

            StringBuilder buffer = new StringBuilder();
            byte[] digest = mdTemp.digest();

            // 转换为16进制字符串
            for (byte aDigest : digest) {
                // Each digest byte becomes two lowercase hex digits, high nibble first; masking
                // with 0xf removes sign extension, so byte -1 gives "f" then "f", and 16 bytes
                // give 32 characters.
                int c = ((aDigest >> 4) & 0xf);
                buffer.append(Integer.toHexString(c));
                c = (aDigest & 0xf);
                buffer.append(Integer.toHexString(c));
            }
            ret = new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 将字节数组，写入到文件
     */
    public static boolean writeFile(String path, byte[] buffer) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();

            // A path with no parent directory writes nothing and falls through to return false.
            if (dir != null) {
                // 创建目录
                dir.mkdirs();

                // 打开
                out = new FileOutputStream(path, false);
                // The stream is opened with append false, so an existing file is overwritten.
                out.write(buffer);
                out.flush();
                out.close();
                return true;
            }
        } catch (IOException e) {
            // On a failed write the stream is closed and the file deleted, so a truncated file is
            // not later taken as a finished download by the exists() checks in
            // ImageLoader.loadAsync and CachedDownloadTask.execute.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            File file = new File(path);
            file.delete();
            return false;
        }

        // Reached only when the path has no parent directory.
        return false;
    }

    /**
     * 读取文件的剩余空间
     */
    public static long getFreeSpaceMb(Context context) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                File file = context.getExternalCacheDir();
                // A null external cache directory throws here and is reported as -1.
                File apath = file.getAbsoluteFile();
                StatFs sf = new StatFs(apath.getPath());
                long blockSize = sf.getBlockSize();
                long availCount = sf.getAvailableBlocks();
                // Available bytes converted to whole megabytes by integer division; for example
                // 3000 blocks of 4096 bytes is 12,288,000 bytes, which gives 11.
                return availCount * blockSize / 1024 / 1024;
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }
}
