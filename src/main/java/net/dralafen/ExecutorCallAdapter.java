/*
 * Result of CacheCallAdapterFactory's adapt, built from the callback executor and the raw
 * ResponseBody call; it implements CacheApi.
 */
package net.dralafen;

import okhttp3.ResponseBody;

import retrofit2.Call;

import java.util.concurrent.Executor;

public class ExecutorCallAdapter implements CacheApi {
    public ExecutorCallAdapter(Executor callbackExecutor, Call<ResponseBody> delegate) {
    }
}
