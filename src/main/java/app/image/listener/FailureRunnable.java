/*
 * Posted by TaskListener to the requester's handler, this forwards a download error to the image
 * listener unless the owning ImageLoader was cancelled in the meantime.
 */
package app.image.listener;

import app.etl.params.AdError;

/**
 * 加载失败
 */
public class FailureRunnable implements Runnable {

    /**
     * 加载监听
     */
    public final TaskListener listener;
    /**
     * 加载异常
     */
    public final AdError error;

    public FailureRunnable(TaskListener listener, AdError error) {
        this.listener = listener;
        this.error = error;
    }

    @Override
    public void run() {
        if (listener.starter.loader.checkCancelled()) {
            return;
        }
        listener.starter.listener.onError(error);
    }
}
