/*
 * Task group wrapping one HttpRequest: execute starts it, data callbacks become progress between 0
 * and 1, a successful response becomes succeed, and a non-success status or a transport failure
 * becomes fail. An empty URL fails at once with code 404 and sends nothing. cancel cancels the
 * group first and then the request.
 */
package app.sdk.core.support.download;

import android.text.TextUtils;

import app.etl.params.AdError;
import app.etl.params.Logger;
import app.http.request.HttpRequest;
import app.task2.TaskGroup;

/**
 * 网络下载任务类
 *
 */
public class NetworkDownloadTask extends TaskGroup {
	/**
	 * HTTP请求
	 */
	public final HttpRequest request;
	/**
	 * 请求的链接
	 */
	public final String url;

	/**
	 * 构造函数
	 */
	public NetworkDownloadTask(HttpRequest request) {
		url = request.getUrl();
		this.request = request;

		request.setDataListener(new HttpRequest.DataListener() {
			@Override
			public void onData(HttpRequest r, byte[] buffer, long totalRead,
					long totalLength) {

				// 收到的字节流
				float length = totalLength;
				float progress;

				// An unknown length of 0 or less gives 0, reading past the length clamps to 1, and
				// otherwise 512 of 2048 bytes gives 0.25.
				if (totalLength <= 0) {
					progress = 0;
				} else if (totalRead >= totalLength) {
					progress = 1;
				} else {
					progress = totalRead / length;
				}

				// 回调进度
				notifyProgress(progress);
			}// end onData()
		});

		request.setResponseListener(new HttpRequest.ResponseListener() {
			@Override
			public void onSuccess(HttpRequest r) {
				// The inherited finished flag is set before the outcome is reported, on both
				// success and error statuses.
				finished = true;

				int status = r.getResponseCode();
				if (r.isSuccessful()) {
					// 下载成功
					notifyComplete();
				} else {
					// 下载失败
					AdError error = new AdError(status,"");
					// The HTTP status is used as the error code, for example 404 or 500.
					notifyError(error);
				} // end if
			}// end onSuccess()

			@Override
			public void onFailure(HttpRequest r, AdError error) {
				notifyFailure(error);
			}// end onFailure
		});// end setResponseListener
	}// end NetworkDownloadTask()

	/**
	 * 下载失败
	 */
	void notifyFailure(AdError error) {
		fail(error);
	}

	/**
	 * 下载成功
	 */
	void notifyComplete() {
		succeed();
	}

	void notifyProgress(float progress) {
		setProgress(progress);
	}

	void notifyError(AdError error) {
		fail(error);
	}

	public NetworkDownloadTask(String url) {
		this(new HttpRequest(url));
	}

	@Override
	public void cancel() {
		super.cancel();
		// The group is cancelled before the request, so the group is already marked cancelled when
		// the request stops.
		request.cancel();
	}

	/**
	 * 执行任务
	 */
	@Override
	public void execute() {

		Logger.log(url);

		if (TextUtils.isEmpty(url)) {
			//直接失败
			AdError error = new AdError(404,"url empty");
			fail(error);
		} else {
			request.startOnNewHandler();
		}
	}
}
