/*
 * Runs tasks on one of three targets: the main looper, a single background HandlerThread, or a
 * pool of four scheduled threads. The serial handler and the pool are created lazily on first use
 * under a lock on the class. Their volatile fields make the double-checked creation work, and
 * every later call reuses them. getRunner wraps one target behind the Runner interface so callers
 * pick a thread by ThreadMode.
 */
package app.autopilot.config;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    public static volatile Handler serialHandler;


    public static volatile ScheduledExecutorService concurrentExecutor;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postConcurrent(Runnable task) {
        postConcurrentDelayed(task, 0);
    }

    public static void postConcurrentDelayed(Runnable task, long delayMs) {
        if (concurrentExecutor == null) {
            synchronized (TaskExecutor.class) {
                if (concurrentExecutor == null) {
                    // Four core threads named with the APConcurrentThread prefix plus a counter,
                    // e.g. APConcurrentThread1, APConcurrentThread2.
                    concurrentExecutor = new FutureAwareExecutor(4, new NamedThreadFactory("APConcurrentThread"));
                }
            }
        }
        concurrentExecutor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }


    public static void postMain(Runnable task) {
        postMainDelayed(task, 0);
    }

    public static void postMainDelayed(Runnable task, long delayMs) {
        // Tasks posted here run in order on the main thread; a delay of 0 still queues the task
        // instead of running it inline.
        mainHandler.postDelayed(task, delayMs);
    }


    public static void postSerial(Runnable task) {
        postSerialDelayed(task, 0);
    }

    public static void postSerialDelayed(Runnable task, long delayMs) {
        if (serialHandler == null) {
            synchronized (TaskExecutor.class) {
                if (serialHandler == null) {
                    final HandlerThread thread = new HandlerThread("APSerialThread");
                    thread.start();
                    // Every serial task shares this one looper thread, so tasks run one at a time,
                    // in posting order or by due time when delayed.
                    serialHandler = new Handler(thread.getLooper());
                }
            }
        }
        serialHandler.postDelayed(task, delayMs);
    }

    public static class NamedThreadFactory implements ThreadFactory {
        public String namePrefix;
        public ThreadGroup threadGroup;
        public AtomicInteger threadCounter = new AtomicInteger(1);
        public int priority;

        public NamedThreadFactory(String prefix) {
            configure(prefix, Thread.NORM_PRIORITY);
        }

        public final void configure(String prefix, int priority) {
            SecurityManager safeMgr = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, otherwise the group
            // of the thread that builds the factory.
            threadGroup = safeMgr != null ? safeMgr.getThreadGroup() : Thread.currentThread().getThreadGroup();
            this.namePrefix = prefix;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(threadGroup, r, namePrefix + threadCounter.getAndIncrement(), 0L);
            // New threads inherit daemon status and priority from the thread that creates them, so
            // both are reset to non-daemon and the configured priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != priority) {
                thread.setPriority(priority);
            }

            return thread;

        }
    }

    public static final class FutureAwareExecutor extends ScheduledThreadPoolExecutor {
        public FutureAwareExecutor(int corePoolSize, ThreadFactory threadFactory) {
            super(corePoolSize, threadFactory);
        }

        // rethrows any failure of the finished task
        @Override
        public void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            // ScheduledThreadPoolExecutor hands afterExecute its own future task, so the cast
            // holds. get returns at once because the task has finished. Any failure or
            // cancellation it reports is wrapped and thrown on the worker thread instead of
            // staying inside the future.
            Future<?> future = (Future<?>) r;

            try {
                future.get();
            } catch (Throwable throwable) {
                throw new RuntimeException(throwable);
            }
        }
    }

    public interface Runner {
        void execute(Runnable runnable);
    }

    public static Runner getRunner(ThreadMode threadMode) {
        switch (threadMode){
            case MAIN:
                return new Runner() {
                    @Override
                    public void execute(Runnable runnable) {
                        postMain(runnable);
                    }
                };
            case SERIAL:
                return new Runner() {
                    @Override
                    public void execute(Runnable runnable) {
                        postSerial(runnable);
                    }
                };
            case CONCURRENT:
                return new Runner() {
                    @Override
                    public void execute(Runnable runnable) {
                        postConcurrent(runnable);
                    }
                };
            default:
                return null;
        }
    }
}
