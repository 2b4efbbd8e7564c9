/*
 * Wraps a Retrofit call so that failed requests to most URLs are resent automatically, with a
 * per-URL attempt count kept in a static map shared by every instance. enqueue either refuses a
 * URL that is already being retried or hands the delegate a wrapped callback. On failure, the
 * wrapper bumps the count under a global lock, waits one second and enqueues a clone of the call
 * with itself as callback. Any response resets the count. All results reach the caller through the
 * executor given at construction.
 */
package app.net.callable;

import android.support.annotation.NonNull;
import android.util.Log;

import okhttp3.Request;
import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class RetryCall<T> implements AsyncCall<T> {

    private static final Object LOCK = new Object();
    /**
     * Keyed by the full URL string, so the same path with different query parameters counts
     * separately. Values start at 0 when absent.
     */
    private static final Map<String, Integer> retryCounts = new ConcurrentHashMap<>();

    private final Executor executor;
    private final Call<T> delegate;

    public RetryCall(Executor executor, Call<T> delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void enqueue(Callback<T> callback) {
        String url = requestUrl(delegate.request());
        Integer count = retryCountOf(url);

        // A count above zero means a failure handler is still resending this URL. A second caller
        // gets an immediate "retrying" failure instead of a duplicate request.
        if (isEligible(url) && count > 0) {
            // 該 url 正在重試：不再重複請求，但要告訴呼叫者
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure("retrying");
                    }
                }
            });
            return;
        }

        retrofit2.Callback<T> wrappedCallback = wrapCallback(callback);
        delegate.enqueue(wrappedCallback);
    }

    private retrofit2.Callback<T> wrapCallback(Callback<T> callback) {
        return new retrofit2.Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                String url = requestUrl(call.request());
                // Runs for any response, including HTTP errors. Only transport failures, which
                // land in onFailure, count toward retries.
                resetRetryCount(url);

                if (response.isSuccessful()) {
                    notifySuccess(response.body());
                } else {
                    notifyFailure(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable throwable) {
                // The caller is told about every failed attempt, including ones that will be
                // retried. So one enqueue can produce several onFailure calls and then an
                // onSuccess.
                notifyFailure(throwable.getMessage());

                String url = requestUrl(call.request());
                if (!isEligible(url)) return;

                synchronized (getLock()) {
                    // The read, the limit check and the increment happen under the one lock, so
                    // two failing calls for a URL cannot both read the same count. With a limit of
                    // 120, attempts are resent until the count reaches 120. Then the loop stops
                    // and the count returns to 0, so the URL can be requested again.
                    int count = retryCountOf(url);

                    // stop retry
                    if (count >= maxRetriesFor(url)) {
                        Log.e("RealCall", "Stop Retry url:" + url);
                        resetRetryCount(url);
                        return;
                    }

                    // do retry
                    incrementRetry(url);
                    try {
                        // The one-second pause happens while the lock is held, so failure handlers
                        // for other URLs wait behind it.
                        Thread.sleep(1000);
                        // A Retrofit call can run only once, so the clone is sent, reusing this
                        // same wrapper.
                        call.clone().enqueue(this);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            private void notifySuccess(T data) {
                callbackExecutor(RetryCall.this).execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
            }

            private void notifyFailure(String message) {
                callbackExecutor(RetryCall.this).execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(message == null ? "" : message);
                        }
                    }
                });
            }
        };
    }

    // HELPERS

    private static String requestUrl(Request request) {
        return extractUrl(request);
    }

    private static Executor callbackExecutor(RetryCall call) {
        return call.executor;
    }

    // Data-reporting endpoints are excluded from duplicate checks and retries.
    private static boolean isTrackedUrl(String url) {
        // A null URL is not eligible, so calls without a request URL are neither deduplicated nor
        // retried.
        return url != null
                && url.indexOf("datatube") == -1
                && url.indexOf("datalog") == -1;
    }

    private static String extractUrl(Request request) {
        if (request == null) return null;
        HttpUrl url = request.url();
        if (url == null) return null;
        return url.toString();
    }

    private static boolean isEligible(String url) {
        return isTrackedUrl(url);
    }

    private static int computeMaxRetries(String url) {
        if (url == null) return 0;

        // 識別關鍵 API，給更多重試
        boolean isCritical = (url.indexOf("user/v2/login") != -1)
                || (url.indexOf("user/profile") != -1)
                || (url.indexOf("config") != -1);

        // The check is a substring match anywhere in the URL. A URL containing "config" in its
        // path or query, for example, gets 180.
        return isCritical ? 180 : 120;
    }

    private static void initRetryCount(String url) {
        if (url == null) return;
        retryCounts.put(url, 0);
    }

    private static Integer getRetryCount(String url) {
        if (url == null) return 0;
        Integer count = retryCounts.containsKey(url) ? retryCounts.get(url) : 0;
        // A missing, null or negative stored value reads as 0.
        return (count != null && count >= 0) ? count : 0;
    }

    private static void incrementRetryCount(String url) {
        if (url == null) return;
        // This is not atomic on its own. onFailure calls it only inside the lock.
        Integer next = retryCounts.containsKey(url) ? retryCounts.get(url) + 1 : 1;
        retryCounts.put(url, next);
    }

    private static void resetRetryCount(String url) {
        initRetryCount(url);
    }

    private static int maxRetriesFor(String url) {
        return computeMaxRetries(url);
    }

    private static Integer retryCountOf(String url) {
        return getRetryCount(url);
    }

    private static void incrementRetry(String url) {
        incrementRetryCount(url);
    }

    private static Object getLock() {
        return LOCK;
    }
}
