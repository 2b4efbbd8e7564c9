/*
 * Adapts a Retrofit Call to AsyncCall. enqueue hands the delegate a wrapping Retrofit callback,
 * which turns each outcome into a single onSuccess or onFailure on the caller's Callback. Both
 * notifications are posted to the executor given at construction, so the listener runs there
 * instead of on Retrofit's thread. A 2xx response yields the body, while any other status,
 * transport error or conversion error yields a message string.
 */
package app.net.callable;

import android.support.annotation.NonNull;

import okhttp3.Request;
import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Response;

import java.util.concurrent.Executor;

public final class SimpleCall<T> implements AsyncCall<T> {

    private final Executor executor;
    private final Call<T> delegate;

    public SimpleCall(Executor executor, Call<T> delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void enqueue(Callback<T> callback) {
        extractUrl(delegate.request());

        retrofit2.Callback<T> wrappedCallback = wrapCallback(callback);
        delegate.enqueue(wrappedCallback);
    }

    private retrofit2.Callback<T> wrapCallback(Callback<T> callback) {
        return new retrofit2.Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                String url = requestUrl(call.request());

                // isSuccessful covers codes 200–299, so a 404 whose reason phrase is "Not Found"
                // reaches onFailure as "Not Found".
                if (response.isSuccessful()) {
                    // The body may be null, for example on an empty 204 response, and is passed on
                    // unchanged.
                    notifySuccess(response.body());
                } else {
                    notifyFailure(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable throwable) {
                notifyFailure(throwable.getMessage());
            }

            private void notifySuccess(T data) {
                callbackExecutor(SimpleCall.this).execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the result is then dropped.
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
            }

            private void notifyFailure(String message) {
                callbackExecutor(SimpleCall.this).execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A null exception message becomes an empty string, so the listener is
                            // never handed null here.
                            callback.onFailure(message == null ? "" : message);
                        }
                    }
                });
            }
        };
    }

    private static Executor callbackExecutor(SimpleCall call) {
        return call.executor;
    }

    private static String requestUrl(Request request) {
        return extractUrl(request);
    }

    private static String extractUrl(Request request) {
        if (request == null) return null;
        HttpUrl url = request.url();
        if (url == null) return null;
        return url.toString();
    }
}
