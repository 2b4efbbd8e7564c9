package net.dralafen;

import e.d0;

import h.b_2;
import h.c_2;
import h.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class CacheCallAdapterFactory extends c_2.a_2 {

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
    public c_2<?, ?> a(Type returnType, Annotation[] annotations, s provider) {
        if (returnType != ExecutorCallAdapter.class) {
            return null;
        }
        c_2<d0, ExecutorCallAdapter> adapter = new c_2<d0, ExecutorCallAdapter>() {

            @Override
            public ExecutorCallAdapter a(b_2<d0> call) {
                return new ExecutorCallAdapter(provider.a(), call);
            }

            @Override
            public Type a() {
                return d0.class;
            }
        };
        return adapter;
    }
}
