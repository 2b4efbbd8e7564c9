package app.net.callable;

import android.support.annotation.NonNull;
import android.util.Log;

import e.a0;
import e.t;

import h.b_2;
import h.d_2;
import h.r;

import java.util.HashMap;
import java.util.concurrent.Executor;

public final class RetryCall<T> implements AsyncCall<T> {

    private static final Object LOCK = new Object();
    private static final HashMap<String, Integer> retryCounts = new HashMap<>();

    private final Executor executor;
    private final b_2<T> delegate;

    public RetryCall(Executor executor, b_2<T> delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void enqueue(Callback<T> callback) {
        String url = requestUrl(delegate.request());
        Integer count = retryCountOf(url);

        if (isEligible(url) && count > 0) {
            String errorMsg = "enqueue: duplicated request: " + url + " retryCount: " + count;
            return;
        }

        d_2<T> wrappedCallback = wrapCallback(callback);
        delegate.a(wrappedCallback);
    }

    private d_2<T> wrapCallback(Callback<T> callback) {
        return new d_2<T>() {
            @Override
            public void a(@NonNull b_2<T> call, @NonNull r<T> response) {
                String url = requestUrl(call.request());
                resetRetryCount(url);

                if (response.c()) {
                    notifySuccess(response.a());
                } else {
                    notifyFailure(response.d());
                }
            }

            @Override
            public void a(@NonNull b_2<T> call, @NonNull Throwable throwable) {
                notifyFailure(throwable.getMessage());

                String url = requestUrl(call.request());
                if (!isEligible(url)) return;

                synchronized (getLock()) {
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
                        Thread.sleep(1000);
                        call.clone().a(this);

                        String logMessage = "Retry Once URL: " + url;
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

    private static String requestUrl(a0 request) {
        return extractUrl(request);
    }

    private static Executor callbackExecutor(RetryCall call) {
        return ((RetryCall) call).executor;
    }

    // Data-reporting endpoints are excluded from duplicate checks and retries.
    private static boolean isTrackedUrl(String url) {
        return url != null
                && url.indexOf("datatube") == -1
                && url.indexOf("datalog") == -1;
    }

    private static String extractUrl(a0 request) {
        if (request == null) return null;
        t url = request.g();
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

        return isCritical ? 180 : 120;
    }

    private static void initRetryCount(String url) {
        if (url == null) return;
        retryCounts.put(url, 0);
    }

    private static Integer getRetryCount(String url) {
        if (url == null) return 0;
        Integer count = retryCounts.containsKey(url) ? retryCounts.get(url) : 0;
        return (count != null && count >= 0) ? count : 0;
    }

    private static void incrementRetryCount(String url) {
        if (url == null) return;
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
