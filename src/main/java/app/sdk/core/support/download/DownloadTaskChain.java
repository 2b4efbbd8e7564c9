/*
 * Task whose group is a NetworkDownloadTask; it forwards progress to an optional ProgressListener
 * and the outcome to an optional ResultListener, passing the request's response body on success.
 * cancel clears both listeners, so a cancelled chain reports nothing more to them.
 */
package app.sdk.core.support.download;

import app.etl.params.AdError;
import app.task2.Task;
import app.task2.TaskGroup;

/**
 * 下载任务中间类
 * 
 *
 */
public class DownloadTaskChain extends Task {
	/**
	 * 获取，下载的进度监听
	 */
	public ProgressListener progressListener;
	public ResultListener cachedTask;
	public DownloadTaskChain(TaskGroup group) {
		super(group);
	}

	@Override
	public void cancel() {
		super.cancel();
		cachedTask = null;
		progressListener = null;
	}

	@Override
	public void setProgress(float progress) {
		super.setProgress(progress);
		// The parent records the progress first; the listener is optional.
		if (progressListener != null) {
			progressListener.onProgress(progress);
		}
	}

	/**
	 * 设置下载的进度监听
	 */
	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	/**
	 * 下载失败
	 */
	@Override
	public void fail(AdError error) {
		super.fail(error);

		if (cachedTask != null) {
			cachedTask.onError(error);
		}
	}

	/**
	 * 下载成功
	 */
	@Override
	public void succeed() {
		super.succeed();

		if (cachedTask != null) {
			// The cast assumes the group given to the constructor is a NetworkDownloadTask, as
			// FileDownloadTask supplies through CachedDownloadTask.
			byte[] buffer = ((NetworkDownloadTask) group).request.getResponseBody();
			cachedTask.onSuccess(buffer);
		}

	}

	/**
	 * 下载结果监听
	 * 
	 *
	 */
	public static interface ResultListener {
		/**
		 * 成功
		 */
		void onSuccess(byte[] buffer);

		/**
		 * 错误
		 */
		void onError(AdError error);
	}

	/**
	 * 请求类的下载监听，获取下载任务的进度
	 * 
	 *
	 */
	public static interface ProgressListener {
		/**
		 * 下载进度
		 */
		void onProgress(float progress);
	}
}
