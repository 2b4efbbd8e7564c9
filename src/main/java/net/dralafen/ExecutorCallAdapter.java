package net.dralafen;

import e.d0;

import h.b_2;

import java.util.concurrent.Executor;

public class ExecutorCallAdapter implements CacheApi {
    public ExecutorCallAdapter(Executor callbackExecutor, b_2<d0> delegate) {
    }
}
