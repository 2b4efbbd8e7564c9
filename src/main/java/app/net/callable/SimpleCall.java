package app.net.callable;

import android.support.annotation.NonNull;

import e.a0;
import e.t;

import h.b_2;
import h.d_2;
import h.r;

import java.util.concurrent.Executor;

public final class SimpleCall<T> implements AsyncCall<T> {

    private final Executor executor;
    private final b_2<T> delegate;

    public SimpleCall(Executor executor, b_2<T> delegate) {
        this.executor = executor;
        this.delegate = delegate;
    }

    @Override
    public void enqueue(Callback<T> callback) {
        extractUrl(delegate.request());

        d_2<T> wrappedCallback = wrapCallback(callback);
        delegate.a(wrappedCallback);
    }

    private d_2<T> wrapCallback(Callback<T> callback) {
        return new d_2<T>() {
            @Override
            public void a(@NonNull b_2<T> call, @NonNull r<T> response) {
                String url = requestUrl(call.request());

                if (response.c()) {
                    notifySuccess(response.a());
                } else {
                    notifyFailure(response.d());
                }
            }

            @Override
            public void a(@NonNull b_2<T> call, @NonNull Throwable throwable) {
                notifyFailure(throwable.getMessage());
            }

            private void notifySuccess(T data) {
                callbackExecutor(SimpleCall.this).execute(new Runnable() {
                    @Override
                    public void run() {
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
                            callback.onFailure(message == null ? "" : message);
                        }
                    }
                });
            }
        };
    }

    private static Executor callbackExecutor(SimpleCall call) {
        return ((SimpleCall) call).executor;
    }

    private static String requestUrl(a0 request) {
        return extractUrl(request);
    }

    private static String extractUrl(a0 request) {
        if (request == null) return null;
        t url = request.g();
        if (url == null) return null;
        return url.toString();
    }
}
