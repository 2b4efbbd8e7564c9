/*
 * Bundles the executors used for background work. The no-argument constructor builds a
 * single-thread executor, a three-thread pool and a main-thread executor, but only the second
 * argument, the pool, is kept as workerExecutor. MainThreadExecutor queues each runnable on the
 * main looper's Handler.
 */
package app.content;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {


    public final Executor workerExecutor;



    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }

    public AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        workerExecutor = networkIO;
    }

    public  Executor getWorkerExecutor() {
        return workerExecutor;
    }

    public static class MainThreadExecutor implements Executor {
        public Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            mainHandler.post(command);
        }
    }



}
