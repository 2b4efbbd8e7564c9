/*
 * Network download that skips the request when the target file already exists and otherwise writes
 * the response body to that file before reporting success. The constructor installs its own
 * response listener after NetworkDownloadTask's constructor has set one; on a successful status it
 * writes the body with DiskCacheUtil.writeFile, and a failed write becomes error -1000.
 */
package app.sdk.core.support.download;

import android.content.Context;
import android.text.TextUtils;

import app.etl.params.AdError;
import app.http.request.HttpRequest;
import app.image.listener.DiskCacheUtil;

import java.io.File;

/**
 * 缓存下载的任务，先判断本地有无资源
 * 
 */
public class CachedDownloadTask extends NetworkDownloadTask {

	public final String cachePath;

	public CachedDownloadTask(Context context, String url,String cachePath) {
		super(url);
		// An empty path is derived from the URL, and may still be empty when no cache directory is
		// available.
		if (TextUtils.isEmpty(cachePath)) {
			this.cachePath = DiskCacheUtil.getCachePath(context, url);
		} else {
			this.cachePath = cachePath;
		}

		request.setResponseListener(new HttpRequest.ResponseListener() {
			@Override
			public void onSuccess(HttpRequest r) {
				if (r.isSuccessful()) {
					// 有效
					byte[] buffer = r.getResponseBody();
					// 写文件
					boolean success = DiskCacheUtil.writeFile(CachedDownloadTask.this.cachePath, buffer);
					if (success) {
						finishWithCache();
					} else {
						// 写文件失败
						AdError error = new AdError(-1000, "");
						reportChecksumError(error);
					}
				} else {// 请求出错
					AdError error = r.getError();
					reportRequestError(error);
				}// end if
			}

			@Override
			public void onFailure(HttpRequest r, AdError error) {
				reportFailure(error);
			}
		});
	}

	/**
	 * 缓存文件已写入，任务成功
	 */
	private void finishWithCache() {
		succeed();
	}

	/**
	 * 写文件失败
	 * 
	 * @param error
	 */
	private void reportChecksumError(AdError error) {
		fail(error);
	}

	/**
	 * 请求出错，下载失败
	 * 
	 * @param error
	 */
	private void reportRequestError( AdError error) {
		fail(error);
	}

	private void reportFailure(AdError error) {
		fail(error);
	}

	@Override
	public void execute() {
		// An existing file counts as a finished download without any request; an empty cachePath
		// always goes to the network.
		if (!TextUtils.isEmpty(cachePath) && new File(cachePath).exists()) {
			// 有缓存文件
			succeed();
		} else {
			// 没有缓存文件，在网络中下载
			super.execute();
		}
	}
}
