/*
 * Downloads one URL into one cache file through a CachedDownloadTask group and reports completion
 * or failure to a FileDownloadListener after the chain's own handling. canMerge treats two such
 * tasks as the same work when both URL and cache path match.
 */
package app.sdk.core.support.download;

import android.content.Context;
import android.text.TextUtils;

import app.etl.params.AdError;
import app.task2.Task;

/**
 * 文件下载任务
 * 
 */
public class FileDownloadTask extends DownloadTaskChain {

	/**
	 * 文件下载监听器
	 */
	public FileDownloadListener downloadListener;

	public FileDownloadTask(Context context, String url,String cachePath) {
		super(new CachedDownloadTask(context, url, cachePath));
	}

	/**
	 * 取消任务及任务的中间类
	 */
	@Override
	public void cancel() {
		// The parent clears its own listeners first; dropping downloadListener afterwards means a
		// cancelled task reports neither completion nor error to the requester.
		super.cancel();
		downloadListener = null;
	}

	/**
	 * 设置文件下载完成监听
	 */
	public void setListener(FileDownloadListener listener) {
		this.downloadListener = listener;
	}

	/**
	 * 假如任务失败，回调给具体的请求类
	 */
	@Override
	public void fail(AdError error) {
		super.fail(error);

		if (downloadListener != null) {
			downloadListener.onError(error);
		}
	}

	/**
	 * 是否可以合并
	 */
	@Override
	public boolean canMerge(Task task) {
		// Exact class comparison, so subclasses never merge; TextUtils.equals treats two nulls as
		// equal. Two loads of one URL with default paths match, because the path is derived from
		// the URL's digest.
		if (FileDownloadTask.class == task.getClass()) {
			String url = ((CachedDownloadTask) group).url;
			String path = ((CachedDownloadTask) group).cachePath;
			CachedDownloadTask task1 = (CachedDownloadTask) (((FileDownloadTask) task).group);
			String url2 = task1.url;
			String path2 = task1.cachePath;

			return (TextUtils.equals(url, url2) && TextUtils.equals(path, path2));
		}
		return false;
	}

	@Override
	public void succeed() {
		super.succeed();
		// Called after super.succeed, so a ResultListener on the chain hears of success before
		// this listener.
		if (downloadListener != null) {
			downloadListener.onComplete();
		}
	}

	/**
	 * 文件下载接口，回调给具体的请求类
	 */
	public static interface FileDownloadListener {
		/**
		 * 下载完成
		 */
		void onComplete();

		/**
		 * 下载失败
		 */
		void onError(AdError error);
	}
}
