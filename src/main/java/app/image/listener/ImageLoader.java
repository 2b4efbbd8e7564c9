/*
 * Loads images for a listener from a local file or, when the file is missing, by first downloading
 * it to a disk cache path. loadAsync makes that choice: an existing file goes to loadCached, which
 * decodes on a background thread shared by all loaders and posts the result through a Handler
 * bound to the calling thread; a missing file posts a TaskStarter to the main handler, whose
 * download completion calls loadCached with the same path. decodeAndScale subsamples by a power of
 * two toward the requested size, then scales down further. cancel sets a flag checked before each
 * callback and cancels recorded downloads.
 */
package app.image.listener;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.etl.params.AdError;
import app.etl.params.AppExecutors;
import app.sdk.core.support.download.DownloadTaskChain;
import app.sdk.core.support.download.FileDownloadTask;
import app.task2.TaskDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器
 */
public class ImageLoader {

    /**
     * 点阵图装载时默认选项
     */
    public static BitmapFactory.Options defaultOptions;

    /**
     * 后台解码线程
     */
    private static final ExecutorService DECODE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Decode options used for every decode and included in the memory cache key. It starts as the
     * same object as defaultOptions, so changes made through setPreferredConfig reach every loader
     * sharing it; when null it is created on first use.
     */
    public BitmapFactory.Options options;

    /**
     * 是否自动设置图片采样比例  true:自动装载器自动设置，false:使用用户自己设置的值
     */
    public boolean autoSample = true;

    /**
     *  上下文
     */
    public Context context;

    /**
     * 记录下载的任务，在取消装载时，让下载的任务也取消
     */
    public final ArrayList<FileDownloadTask> tasks = new ArrayList<FileDownloadTask>();

    /**
     * 请求的宽高，默认为屏幕宽高
     */
    public int reqWidth, reqHeight;

    /**
     * 任务分发器
     */
    public TaskDispatcher dispatcher;

    /**
     * 是否取消装载
     */
    public boolean cancelled;

    /**
     * 图片加载
     *
     * @param context 上下文
     */
    public ImageLoader(Context context) {
        // The application context is stored instead of the one passed in, so the loader does not
        // keep a shorter-lived context reachable.
        this.context = context.getApplicationContext();
        options = defaultOptions;
        // getScreenSize reads this.context, so the context must be assigned before this call.
        int[] sz = getScreenSize();
        reqWidth = sz[0];
        reqHeight = sz[1];
    }


    /**
     * 取消装载图片
     */
    public void cancel() {
        // The flag is set at once on the caller's thread so pending callbacks stop immediately,
        // while the task list is touched only on the main thread, where TaskStarter also adds to
        // it.
        cancelled = true;

        final Handler handler = AppExecutors.getInstance().getMainHandler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // 取消任务
                for (FileDownloadTask t : tasks) {
                    t.cancel();
                }
                // 清空列表
                tasks.clear();
            }// end run()
        });
    }

    /**
     * 设置图片加载的真实大小
     *
     * @param width  宽度，单位像素
     * @param height 高度，单位像素
     */
    public void setRequestSize(int width, int height) {
        // A zero in either dimension is ignored, keeping the screen-size defaults; a valid size
        // also turns automatic sampling back on.
        if (width != 0 && height != 0) {
            reqWidth = width;
            reqHeight = height;
            setAutoSample(true);
        }
    }

    /**
     * 设置Bitmap装载到内存中的颜色配置
     */
    public void setPreferredConfig(Bitmap.Config config) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        // Only the preferred config changes; the other options stay as they were.
        options.inPreferredConfig = config;
    }

    /**
     * 设置任务分发器，用于管理图片下载的任务
     */
    public void setDispatcher(TaskDispatcher d) {
        this.dispatcher = d;
    }

    /**
     * 设置是否自动计算图片采样比例
     */
    public void setAutoSample(boolean set) {
        autoSample = set;
    }

    /**
     * 异步加载图片
     *
     * @param context  上下文
     * @param url      图片url地址
     * @param path     缓存文件
     * @param listener 图片加载监听
     * @param progressListener 进度监听
     * @return
     */
    public boolean loadAsync(Context context, String url,String path, ImageListener listener,DownloadTaskChain.ProgressListener progressListener) {

        // A URL or an explicit path is required, plus a listener; false means nothing was started
        // and no callback will come.
        if ((TextUtils.isEmpty(url) && TextUtils.isEmpty(path)) || listener == null) {
            return false;
        }
        String cachePath;
        // Without an explicit path the cache file is derived from the URL, so repeated loads of
        // one URL share a file.
        if (TextUtils.isEmpty(path)) {
            cachePath = DiskCacheUtil.getCachePath(context, url);
        } else {
            cachePath = path;
        }

        // An empty cachePath, when there is no URL and no cache directory, gives a File that does not
        // exist, so a download is started.
        File file = new File(cachePath);

        if (file.exists()) {
            // 直接加载文件
            loadCached(cachePath, listener);
        } else {
            // 启动下载
            final Handler handler = new Handler();
            // The Handler created just above is bound to the calling thread, which must have a
            // Looper; download results are posted to it, while the download is set up on the main
            // thread.
            final Handler mainHandler = AppExecutors.getInstance().getMainHandler();
            // cachePath is passed twice, once as the download target and once as the path
            // SuccessRunnable later decodes.
            final TaskStarter task = new TaskStarter(this,context, url, cachePath,handler, cachePath, listener,progressListener);
            mainHandler.post(task);
        }

        // True is returned even if loadCached refused because the loader was already cancelled.
        return true;
    }

    /**
     * Package-private so FailureRunnable and the decode runnable can test cancellation.
     */
    boolean checkCancelled() {
        return cancelled;
    }

    /**
     * 计算点阵图的缩小比例，比图片原始大小，超过屏幕分辨率时
     *
     * @param width        原始图片宽度，像素
     * @param height       原始图片高度，像素
     * @param reqWidth     屏幕宽度
     * @param reqHeight    屏幕高度
     * @return Float 点阵图的缩小比例
     */
    public final float computeScale(int width, int height, int reqWidth, int reqHeight) {
        // Both ratios must be below 1 before scaling happens, and the larger one is used: a
        // 2000×4000 image for a 1000×1000 request gives 0.5 and 0.25, so 0.5 and a 1000×2000
        // result; a 500×4000 image gives 2.0 and 0.25, so no scaling.
        final float widthScale = (float) reqWidth / (float) width;
        final float heightScale = (float) reqHeight / (float) height;

        if (!(widthScale >= 1.0) && !(heightScale >= 1.0)) {
            // 缩放
            if (widthScale >= heightScale) {
                return widthScale;
            } else {
                return heightScale;
            }
        }

        return 1.0f;
    }


    /**
     * 计算点阵图采样比例
     *
     * @param options 装载参数
     * @return int 采样比例
     */
    public final int computeSampleSize(BitmapFactory.Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        final int reqHeight = this.reqHeight;
        final int reqWidth = this.reqWidth;
        int inSampleSize = 1;

        // Doubles the sample size while both halved dimensions stay above the request, so the
        // sampled image never ends up smaller than requested; a 4000×4000 image for 1000×1000
        // stops at 2, giving 2000×2000.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 装载Bitmap
     *
     * @param as       资源
     * @param file     文件路径
     * @return Bitmap
     */
    public final Bitmap decodeAndScale(final AssetManager as, final String file) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // The caller's sample size is saved so the automatically computed value is used for this
        // decode only.
        final int oldSample = options.inSampleSize;
        boolean computed = false;
        if (autoSample) {
            // A caller-set sample size above 1 is respected and no bounds pass is made.
            if (options.inSampleSize <= 1) {
                // 装载图片(不加载图片数据)
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                decodeWithOptions(as, file, opt);

                int w = opt.outWidth, h = opt.outHeight;

                // This writes into the shared options object only for this decode; the earlier
                // value is restored afterwards so the next call recomputes it.
                options.inSampleSize = computeSampleSize(opt);
                // Cleared in case the shared options carried the bounds-only flag, which would
                // make the real decode return no pixels.
                options.inJustDecodeBounds = false;
                computed = true;
            }
        }

        // 实际加载
        Bitmap bitmap = decodeWithOptions(as, file, options);
        if (computed) {
            options.inSampleSize = oldSample;
        }

        // A failed file decode is retried by decodeFile with a screen-based sample size and
        // RGB_565; a failed asset decode returns null at once.
        if (bitmap == null) {
            if (as == null) {
                bitmap = decodeFile(file);
                if (bitmap == null) {
                     return null;
                }
            }else {
                   return null;
            }
        }

        // 图片比例及缩放
        float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), reqWidth, reqHeight);

        // 缩放参数
        Matrix m = new Matrix();
        // A scale of 1.0 keeps the decoded size; scale never exceeds 1, so images are never
        // enlarged.
        m.setScale(scale, scale);

        // 转换图片
        final Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        // 回收原始图片
        if (newBitmap != bitmap) {
            // The source is recycled only when a separate bitmap was produced; if createBitmap
            // returned the source itself, recycling it would hand the caller an unusable bitmap.
            bitmap.recycle();
        }

        return newBitmap;
    }

    /**
     * 使用指定选项，装载图片
     *
     * @param as      资源
     * @param file    文件路径
     * @param options 指定选项
     * @return bitmap图片
     */
    public final Bitmap decodeWithOptions(AssetManager as, final String file, BitmapFactory.Options options) {

        // With an AssetManager, file is an asset name; without one, it is a filesystem path.
        if (as != null) {
            InputStream is = null;
            try {
                is = as.open(file);

                // 装载图片
                return BitmapFactory.decodeStream(is, null, options);
            } catch (IOException e) {
                return null;
            } finally {
                // The asset stream is closed on both success and failure.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // 未处理
                    }
                }
            }// end try
        } else {
            Bitmap bitmap;

            // Catching Error also covers OutOfMemoryError on large images, returning null so
            // decodeAndScale can try its fallback.
            try {
                // 装载图片
                bitmap = BitmapFactory.decodeFile(file, options);

            } catch (Error e) {
                return null;
            } catch (Exception e) {
                return null;

            }
            return bitmap;
        }
    }

    /**
     * 解码文件图片
     */
    public final Bitmap decodeFile(String path) {
        if(context!=null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            //自适应屏幕大小
            int widthForm = context.getResources().getDisplayMetrics().widthPixels;
            int heightForm = context.getResources().getDisplayMetrics().heightPixels;
            float sampleWidth = (float) options.outWidth / widthForm;
            float sampleHeight = (float) options.outHeight / heightForm;
            // The sample is the integer part of the larger image-to-screen ratio, for example
            // 3000×4000 on a 1080×1920 screen gives 2.78 and 2.08, so 2; images smaller than the
            // screen truncate to 0, which BitmapFactory treats as 1.
            options.inSampleSize = (int) (sampleWidth < sampleHeight ? sampleHeight : sampleWidth); //选择缩放比例的大数
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            final Bitmap result = BitmapFactory.decodeFile(path, options);
            return result;
        }else {
            return null;
        }
    }

    /**
     * 异步加载图片
     *
     * @param as                AssetManager对象
     * @param file              文件（path = file:///mnt/sdcard/, filePath = mnt/sdcard/）
     * @param ignoreMemoryCache 是否旁路内存图片缓存
     * @param listener          监听器
     * @return 异步加载图片成功启动加载图片时为true，返回false表示异常
     */
    public final boolean loadBitmapAsync(final AssetManager as, final String file, final boolean ignoreMemoryCache, final ImageListener listener) {
        // False means nothing was scheduled and the listener will not be called.
        if (file == null || listener == null) {
            return false;
        }

        // A cancelled loader starts no new decode.
        if (cancelled) {
            return false;
        }

        // Results are posted to the caller's thread, which must have a Looper, while decoding runs
        // on a background thread.
        final Handler handler1 = new Handler();

        // 装载图片
        final Runnable loader = new Runnable() {

            /**
             * 成功装载图片后，图片通知给监听器
             * @param bitmap 图片，不能为null
             * @param error 错误对象
             */
            private void deliver(final Bitmap bitmap, final AdError error) {

                final Runnable r = new Runnable() {

                    @Override
                    public void run() {

                        // Checked again on the delivery thread, so a result decoded before cancel
                        // was called is still dropped.
                        if (checkCancelled()) {
                            // 取消了，就不返回了
                        } else if (bitmap != null) {
                            // 成功
                            listener.onBitmapReady(bitmap);
                        } else {
                            // 失败
                            listener.onError(error);
                        }
                    }// end run()


                };// end r(new Runnable())

                handler1.post(r);
            }// end deliver(final Bitmap bitmap,final AdError error)

            @Override
            public void finalize() throws Throwable {
                super.finalize();
            }

            @Override
            public void run() {
                if (checkCancelled()) {
                    return;
                }

                // This placeholder travels with successful results but reaches the listener only
                // when the bitmap is null, and in that case it is replaced below.
                AdError error = new AdError(0,"null");

                // loadFresh skips this lookup but still stores its decoded result in the memory
                // cache below.
                if (!ignoreMemoryCache) {
                    // 从内存中读取图片
                    Bitmap dBitmap = MemoryBitmapCache.getCachedBitmap(file, options);
                    if (dBitmap != null) {
                        //回调宿主提供的回调函数
                        deliver(dBitmap, error);
                        return;
                    }

                }// end if

                // 更新最后修改时间，使其继续缓存
                if (null == as) {
                    // Only filesystem paths are touched; assets have no file whose time could be
                    // updated.
                    final File f = new File(file);
                    if (f.exists()) {
                        f.setLastModified(System.currentTimeMillis());
                    }
                }//end if

                // 实际读取图片
                Bitmap dBitmap = decodeAsset(ImageLoader.this,as, file);

                // The cache key includes the current options, so one file decoded with different
                // options is stored under separate entries.
                if (dBitmap != null) {

                    // 添加到内存缓存
                    MemoryBitmapCache.putBitmap(file, dBitmap, options);
                } else {

                    // A decode failure after cancellation produces no callback at all.
                    if (checkCancelled()) {
                        // 取消了，就不返回了
                        return;
                    } else {
                        // 异常
                        error = new AdError(1, "bitmap decode error (" + file + ")");
                    }
                }// end if

                deliver(dBitmap, error);
            }// end run()

            private Bitmap decodeAsset(ImageLoader imageLoader, AssetManager as, String file) {
                return decodeAndScale(as, file);
            }

        };// end loader

        // The executor is static with a single thread, so decodes from every loader run one at a
        // time in submission order.
        DECODE_EXECUTOR.execute(loader);

        return true;
    }

    /**
     * 带内存缓存的加载图片
     */
    public boolean loadCached(final String file, final ImageListener listener) {
        // Uses the memory cache before decoding; loadFresh is the variant that skips the lookup.
        return loadBitmapAsync(null, file, false, listener);
    }

    /**
     * 从内存缓存中获取图片
     *
     * @param file 文件路径
     * @return
     */
    public Bitmap getCachedBitmap(final String file) {
        // Unlike getBitmap, this goes through MemoryBitmapCache.getBitmap, which also returns null
        // on a thread that cannot create a Handler.
        return MemoryBitmapCache.getBitmap(file, options);
    }


    /**
     * 设置Bitmap装载选项
     */
    public void setOptions(BitmapFactory.Options opt) {
        this.options = opt;
    }

    public boolean loadFresh(final String url, final ImageListener callback) {
        return loadBitmapAsync(null, url, true, callback);
    }

    public final int[] getScreenSize() {
        final DisplayMetrics dm = new DisplayMetrics();
        // Any failure leaves the metrics at their zero defaults, so the returned size is 0×0.
        try {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
        } catch (Throwable e) {
            // 无法获取屏幕大小
        }

        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 从本地内存中获取Bitmap对象
     */
    public Bitmap getBitmap(final String file) {
        // 从内存中获取
        Bitmap bmp = MemoryBitmapCache.getCachedBitmap(file, options);

        // Runs synchronously on the calling thread: memory cache first, then a full decode from
        // disk.
        if (bmp != null) {
            // 从内存中获取成功
            return bmp;
        } else {
            // 从磁盘中，读取
            bmp = decodeFromDisk(file);
            if (bmp != null) {
                //读取成功
                return bmp;
            }// end if
        }// end if

        return null;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 从硬盘中装载图片
     *
     * @param file
     * @return
     */
    public Bitmap decodeFromDisk(final String file) {
        // 在磁盘中读取图片
        final File f = new File(file);

        // A missing file returns null without decoding; an existing one has its modification time
        // refreshed, is decoded and scaled, and is added to the memory cache.
        if (f.exists()) {
            // 更新访问时间
            f.setLastModified(System.currentTimeMillis());

            final Bitmap bmp = decodeAndScale(null, file);

            if (bmp == null) {
                return null;
            } else {

                // 添加到内存
                MemoryBitmapCache.putBitmap(file, bmp, options);

                return bmp;
            }
        }

        return null;
    }

}
