/*
 * Runs on the requester's handler after a download finishes and decodes the downloaded file
 * through the loader's memory-cached asynchronous path, reusing the original image listener.
 */
package app.image.listener;

/**
 * 加载成功，刷新界面
 */
public class SuccessRunnable implements Runnable {

    /**
     * 图片加载监听
     */
    public final TaskListener listener;

    public SuccessRunnable(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.starter.loader.loadCached(listener.starter.path, listener.starter.listener);
    }
}
