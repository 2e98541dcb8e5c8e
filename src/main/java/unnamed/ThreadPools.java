/*
 * Supplies executors: a thread pool sized from the CPU count, and an executor that posts tasks to
 * the Android main thread. Pool sizes are computed once when the class loads. The main-thread
 * executor belongs to a private singleton and is reached through getMainExecutor.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPools {
    static final int CORE_POOL_SIZE;
    static final int MAX_POOL_SIZE;

    private static final ThreadPools instance = new ThreadPools();

    /**
     * This must be initialised before the static block below reads it, and its position in the
     * source sets that order.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    static {
        // For example, 4 CPUs give a core size of 5 and a maximum of 9.
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    }

    private ThreadPools() {
        //noop
    }

    public static ExecutorService newCachedThreadPool() {
        // With an unbounded LinkedBlockingQueue, the pool never grows past CORE_POOL_SIZE threads,
        // and extra tasks wait in the queue. Idle threads stop after one second.
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                                                                   1, TimeUnit.SECONDS,
                                                                   new LinkedBlockingQueue<Runnable>());
        // Lets core threads time out too, so an idle pool can shrink to zero threads.
        configureTimeout(executor, true);
        return executor;
    }

    @SuppressLint("NewApi")
    public static void configureTimeout(ThreadPoolExecutor executor, boolean timeout) {
        // allowCoreThreadTimeOut is only called on API level 9 and up, and on older versions core
        // threads stay alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            executor.allowCoreThreadTimeOut(timeout);
        }
    }

    public static Executor getMainExecutor() {
        return instance.mainExecutor;
    }

    private final Executor mainExecutor = new MainThreadExecutor();

    static class MainThreadExecutor implements Executor {
        private MainThreadExecutor() {
        }

        @Override
        public void execute(Runnable r) {
            // A new Handler is made for each task. Posting queues r to run later on the main
            // thread, even when execute is called from that thread.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

}
