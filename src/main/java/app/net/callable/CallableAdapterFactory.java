package app.net.callable;

import android.support.annotation.NonNull;

import h.b_2;
import h.c_2;
import h.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class CallableAdapterFactory extends c_2.a_2 {

    public static CallableAdapterFactory getInstance() {
        return CallableHolder.INSTANCE;
    }

    @Override
    public c_2<?, ?> a(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull s retrofit) {
        if (c_2.a_2.a(returnType) != AsyncCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("return type must be parameterized as Callable<Foo> or Callable<? extends Foo>");
        }
        final Type responseType = c_2.a_2.a(0, (ParameterizedType) returnType);

        return new c_2<Object, AsyncCall<?>>() {
            @Override
            public Type a() {
                return responseType;
            }

            @Override
            public AsyncCall<Object> a(@NonNull b_2<Object> call) {
                return new RetryCall<>(retrofit.a(), call);
            }
        };
    }

    private static class CallableHolder {
        private static final CallableAdapterFactory INSTANCE = new CallableAdapterFactory();
    }
}
