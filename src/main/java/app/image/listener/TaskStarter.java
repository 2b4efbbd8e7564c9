/*
 * Holds what one image download needs and, when run on the main thread, creates the
 * FileDownloadTask, attaches completion and progress listeners, records the task in the loader's
 * list so cancel can reach it, and hands it to the loader's dispatcher or starts it directly.
 * TaskListener, SuccessRunnable and FailureRunnable later read its fields to deliver the result to
 * the right thread and listener.
 */
package app.image.listener;

import android.content.Context;
import android.os.Handler;

import app.sdk.core.support.download.DownloadTaskChain;
import app.sdk.core.support.download.FileDownloadTask;

/**
 * 任务启动器，加载下载图片
 */
public class TaskStarter implements Runnable {

    /**
     * 上下文
     */
    public final Context context;

    /**
     * 下载链接
     */
    public final String url;

    /**
     * 本地缓存地址
     */
    public final String cachePath;

    /**
     * 回调所在线程的Handler
     */
    public final Handler handler;

    /**
     * 文件路径
     */
    public final String path;

    /**
     * 图片加载监听
     */
    public final ImageListener listener;

    public final DownloadTaskChain.ProgressListener progressListener;

    public final ImageLoader loader;

    public TaskStarter(ImageLoader loader,Context context, String url, String cachePath,
                       Handler handler, String path, ImageListener listener, DownloadTaskChain.ProgressListener progressListener) {
        this.loader = loader;
        this.context = context;
        this.url = url;
        this.cachePath = cachePath;
        this.handler = handler;
        this.path = path;
        this.listener = listener;
        this.progressListener = progressListener;
    }

    /**
     * 启动加载任务
     */
    @Override
    public void run() {

        //下载文件
        final FileDownloadTask task = new FileDownloadTask(context, url, cachePath);

        // The TaskListener keeps this starter, which is how a finished download finds the handler,
        // path and image listener.
        task.setListener(new TaskListener(this));

        // 回调进度
        task.setProgressListener(progressListener);

        // 加入列表(当前任务正在运行中)
        loader.tasks.add(task);

        // With a dispatcher set, the dispatcher decides when the task runs; without one, the
        // download starts at once on this thread.
        if (loader.dispatcher != null) {

            // 放入分配器
            loader.dispatcher.addTask(task, true);
        } else {
            // 启动下载
            task.start();
        }
    }

}
