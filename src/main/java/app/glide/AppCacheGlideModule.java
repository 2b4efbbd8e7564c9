/*
 * Configures the app's Glide loader when Glide starts. It sets a disk cache capped at
 * diskCacheSize in a "glide" folder of internal cache and an LRU memory cache sized from the heap.
 * It also sets default options that requests start from. Example memory sizes: a 256 MB heap gets
 * 16 MB, while a 128 MB heap would get 8 MB and is raised to the 10 MB floor.
 */
package app.glide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

/**
 * 用来配置默认图片加载，磁盘缓存，内存缓存等。
 */
public class AppCacheGlideModule extends AppGlideModule {

    // Memory cache size: 1/16 of the max heap, at least 10 MB.
    public static final int memoryCacheSize = (int) Math.max(Runtime.getRuntime().maxMemory() / 16L, 10 * 1024 * 1024L);

    // Hard cap on the size of our default disk cache in bytes.
    public static final long diskCacheSize = (256 * 1024 * 1024L);

    /**
     * Returning false keeps Glide from also scanning AndroidManifest for module entries, so only
     * annotated modules apply.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @SuppressLint("CheckResult")
    @Override
    public void applyOptions(@NonNull Context context, GlideBuilder builder) {

        // Internal cache lives in app-private storage, and the system may clear it when space runs
        // low.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", diskCacheSize));
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));

        RequestOptions options = new RequestOptions();
        // A fresh RequestOptions is neither locked nor auto-cloning, so these calls change options
        // in place and the returned value can be ignored. This is why CheckResult is suppressed.
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. dontTransform stops
        // view-based crops by default.
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .dontAnimate()
                .dontTransform()
                .format(DecodeFormat.PREFER_RGB_565);

        builder.setDefaultRequestOptions(options);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // No custom loaders or decoders are registered beyond what the base adds.
        super.registerComponents(context, glide, registry);
    }
}
