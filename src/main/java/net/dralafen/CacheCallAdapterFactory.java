/*
 * Retrofit call adapter factory that handles only service methods declared to return exactly
 * ExecutorCallAdapter, wrapping each raw ResponseBody call in one built with the Retrofit's
 * callback executor.
 */
package net.dralafen;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class CacheCallAdapterFactory extends CallAdapter.Factory {

    /**
     * Holds the shared instance that both getInstance methods return; the public constructor still
     * allows separate instances.
     */
    public static class InstanceHolder {
        public static final CacheCallAdapterFactory instance = new CacheCallAdapterFactory();

        public static CacheCallAdapterFactory getInstance() {
            return instance;
        }
    }

    public static CacheCallAdapterFactory getInstance() {
        return InstanceHolder.getInstance();
    }

    public CacheCallAdapterFactory() {
        super();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit provider) {
        // Identity comparison: any other return type, including a parameterized one, gets null,
        // which makes Retrofit try the next registered factory.
        if (returnType != ExecutorCallAdapter.class) {
            return null;
        }
        CallAdapter<ResponseBody, ExecutorCallAdapter> adapter = new CallAdapter<ResponseBody, ExecutorCallAdapter>() {

            @Override
            public ExecutorCallAdapter adapt(Call<ResponseBody> call) {
                // No builder in ApiClients sets a callback executor, so this is the executor
                // Retrofit picks by default for the platform.
                return new ExecutorCallAdapter(provider.callbackExecutor(), call);
            }

            @Override
            public Type responseType() {
                // ResponseBody as the response type means the wrapped call delivers the undecoded
                // body rather than a parsed model.
                return ResponseBody.class;
            }
        };
        return adapter;
    }
}
