/*
 * Keeps a process-wide LRU cache of decoded bitmaps, keyed by a path plus a summary of the decode
 * options and sized in kilobytes to 2% of the VM's maximum heap. Every accessor is static and
 * returns null or does nothing when the cache could not be created or the key is empty. getBitmap
 * and putBitmap lock on the cache object, while getCachedBitmap reads without that lock.
 */
package app.image.listener;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

/**
 * 缓存的Bitmap
 */
public class MemoryBitmapCache {

    /**
     * 内存图片缓存
     */
    public static LruCache<String, Bitmap> cache;

    static {
        long memoryMax = Runtime.getRuntime().maxMemory();
        // Dividing by 1024 first keeps the product small; a 256 MB heap gives 262144 KB, times 2 /
        // 100, so 5242 KB.
        long memoryKb = memoryMax / 1024 * 2 / 100;
        // The clamp keeps the int cast below from wrapping.
        if (memoryKb > Integer.MAX_VALUE) {
            memoryKb = Integer.MAX_VALUE;
        }
        initCache((int) memoryKb);
    }

    /**
     * 获取缓存的Bitmap
     *
     * @param hashKey Hash Key
     * @param options 图片选项
     * @return 缓存的Bitmap
     */
    public static Bitmap getBitmap(final String hashKey, final BitmapFactory.Options options) {
        if (cache == null || TextUtils.isEmpty(hashKey)) {
            return null;
        }

        // A hit is returned only if a Handler can be created on the current thread, meaning the
        // thread has a Looper; otherwise the caller gets null as on a miss.
        synchronized (cache) {
            final Bitmap bitmap = cache.get(buildKey(hashKey, options));
            if (bitmap != null) {
                try {
                    new Handler();
                } catch (Exception e) {
                    // 当前线程无法创建Handler时不返回图片
                    return null;
                }
            }

            return bitmap;
        }
    }

    /**
     * 初始化多级缓存
     */
    public static void initCache(int memCacheSize) {
        // Only the first call with a positive size creates the cache; later calls are ignored, and
        // a non-positive size leaves it null.
        if (cache == null && memCacheSize > 0) {
            cache = new BitmapLruCache(memCacheSize);
        }
    }

    /**
     * 将Bitmap放入缓存
     *
     * @param hashKey Hash Key
     * @param bitmap  bitmap
     * @param options 图片选项
     */
    public static void putBitmap(final String hashKey, final Bitmap bitmap, final BitmapFactory.Options options) {
        if (bitmap == null || cache == null || TextUtils.isEmpty(hashKey)) {
            return;
        }

        synchronized (cache) {
            cache.put(buildKey(hashKey, options), bitmap);
        }
    }

    /**
     * 从缓存中获取图片,没有就返回null
     *
     * @param hashKey 链接
     * @param options 相关图片选项
     * @return
     */
    public static Bitmap getCachedBitmap(final String hashKey, final BitmapFactory.Options options) {
        if (cache != null && !TextUtils.isEmpty(hashKey)) {
            return cache.get(buildKey(hashKey, options));
        }
        return null;
    }

    /**
     * 根据Bitmap相关参数生成KEY值
     *
     * @param hashKey 链接
     * @param options 相关图片选项
     * @return KEY值
     */
    public static String buildKey(final String hashKey, final BitmapFactory.Options options) {
        // Without options the bare path is the key, so it never matches an entry stored with
        // options.
        if (options == null) {
            return hashKey;
        }

        // The key reflects the options as they are when called; ImageLoader stores entries after
        // decodeAndScale has restored the sample size, so entries decoded with automatic sampling
        // are keyed by the caller's setting, not the computed one.
        StringBuilder key = new StringBuilder(hashKey);

        // 系统参数
        key.append("_");
        key.append(options.inPurgeable ? "T" : "F");
        key.append(options.inDensity);
        key.append(options.inDither ? "T" : "F");
        key.append(options.inSampleSize);
        key.append(options.inInputShareable ? "T" : "F");
        key.append(options.inPreferredConfig != null ? options.inPreferredConfig.ordinal() : 0);
        key.append(options.inScaled ? "T" : "F");
        key.append(options.inScreenDensity);
        key.append("_");
        key.append(options.inTargetDensity);

        return key.toString();
    }

    /**
     * 图片缓存，自定义
     */
    public static class BitmapLruCache extends LruCache<String, Bitmap> {

        public BitmapLruCache(final int maxSize) {
            super(maxSize);
        }

        @TargetApi(12)
        public final int getBitmapSize(final Bitmap bitmap) {
            // Both branches give the bitmap's pixel byte count; row bytes times height is used
            // where getByteCount is unavailable.
            return Build.VERSION.SDK_INT >= 12 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        public int sizeOf(final String key, final Bitmap b) {
            // Sizes are in kilobytes to match the cache limit, with a minimum of 1 so tiny bitmaps
            // still count; a 1080×1920 bitmap at 4 bytes per pixel is 8,294,400 bytes, or 8100.
            final int value = getBitmapSize(b) / 1024;
            return value == 0 ? 1 : value;
        }

        @Override
        public void entryRemoved(final boolean evicted, final String key, final Bitmap oldValue,final Bitmap newValue) {
            // Removed bitmaps are only dropped from the map, not recycled, so a bitmap already
            // given to a listener stays usable.
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    }

}
