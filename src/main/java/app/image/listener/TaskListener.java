/*
 * Bridges download callbacks back to the requesting thread by posting SuccessRunnable or
 * FailureRunnable on the TaskStarter's handler; errors are dropped when the starter has no image
 * listener.
 */
package app.image.listener;

import app.etl.params.AdError;
import app.sdk.core.support.download.FileDownloadTask;

/**
 * 任务监听
 */
public class TaskListener implements FileDownloadTask.FileDownloadListener {

    /**
     * 任务启动器
     */
    public final TaskStarter starter;

    public TaskListener(TaskStarter starter) {
        this.starter = starter;
    }

    /**
     * 下载完成
     */
    @Override
    public void onComplete() {
        starter.handler.post(new SuccessRunnable(this));
    }


    @Override
    public void onError(final AdError error) {
        if (starter.listener != null) {
            starter.handler.post(new FailureRunnable(this, error));
        }
    }
}
