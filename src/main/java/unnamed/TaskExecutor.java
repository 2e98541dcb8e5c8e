/*
 * Offers three ways to run work on the wrapped ExecutorService. runBlocking waits for the result,
 * while submit and submitCallable return a Future. In each, a task failure becomes a logged
 * message and a null result rather than a thrown exception. A rejected submission is logged at
 * debug level and yields null, so callers must handle a null result or a null Future.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Wraps an ExecutorService so that failing tasks and rejected submissions are logged
 * instead of thrown.
 */
class TaskExecutor {

    private final ExecutorService executorService;

    public TaskExecutor(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * If submitted task succeeds, return the computed result, else return null.
     */
    <T> T runBlocking(Callable<T> task) {
        Object result = null;
        try {
            // On the main looper the wait is capped at 4 seconds; a timeout throws
            // TimeoutException, which the generic catch logs, and the result is null. Other
            // threads wait without limit.
            boolean isUIThread = Looper.getMainLooper() == Looper.myLooper();
            result = isUIThread ? executorService.submit(task).get(4, TimeUnit.SECONDS)
                    : executorService.submit(task).get();
        } catch (RejectedExecutionException e) {
            axn.IN().d("CrashlyticsCore", "Executor is shut down because we're handling a fatal crash.");
        } catch (Exception e) {
            axn.IN().e("CrashlyticsCore", "Failed to execute task.", e);
        }
        return (T) result;
    }

    Future<?> submit(final Runnable task) {
        Future<?> taskFuture = null;
        try {
            // The task is wrapped so its exception is logged inside the worker, and the Future
            // completes normally with get() returning null.
            taskFuture = executorService.submit(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        axn.IN().e("CrashlyticsCore", "Failed to execute task.", e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            axn.IN().d("CrashlyticsCore", "Executor is shut down because we're handling a fatal crash.");
        }
        return taskFuture;
    }

    <T> Future<T> submitCallable(final Callable<T> callable) {
        Future<T> taskFuture = null;
        try {
            // Same wrapping for callables: a throwing callable yields a Future whose result is
            // null rather than an ExecutionException.
            taskFuture = executorService.submit(new Callable<T>() {
                public T call() {
                    Object taskResult = null;
                    try {
                        taskResult = callable.call();
                    } catch (Exception e) {
                        axn.IN().e("CrashlyticsCore", "Failed to execute task.", e);
                    }
                    return (T) taskResult;
                }
            });
        } catch (RejectedExecutionException e) {
            axn.IN().d("CrashlyticsCore", "Executor is shut down because we're handling a fatal crash.");
        }
        return taskFuture;
    }

}
