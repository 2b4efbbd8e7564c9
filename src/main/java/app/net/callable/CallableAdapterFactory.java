/*
 * Lets Retrofit service methods declared to return AsyncCall<Foo> get their Retrofit Call wrapped
 * in a RetryCall that is given Retrofit's callback executor. get returns null for other return
 * types and throws for a raw AsyncCall. The adapter reports Foo as the body type that converters
 * must produce. One shared instance lives in a nested holder class.
 */
package app.net.callable;

import android.support.annotation.NonNull;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class CallableAdapterFactory extends CallAdapter.Factory {

    public static CallableAdapterFactory getInstance() {
        return CallableHolder.INSTANCE;
    }

    @Override
    public CallAdapter<?, ?> get(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        // Returning null tells Retrofit to try the next registered adapter factory.
        if (CallAdapter.Factory.getRawType(returnType) != AsyncCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("return type must be parameterized as Callable<Foo> or Callable<? extends Foo>");
        }
        // For AsyncCall<? extends Foo> the upper bound Foo is used, so converters never see the
        // wildcard.
        final Type responseType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) returnType);

        return new CallAdapter<Object, AsyncCall<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public AsyncCall<Object> adapt(@NonNull Call<Object> call) {
                return new RetryCall<>(retrofit.callbackExecutor(), call);
            }
        };
    }

    private static class CallableHolder {
        private static final CallableAdapterFactory INSTANCE = new CallableAdapterFactory();
    }
}
