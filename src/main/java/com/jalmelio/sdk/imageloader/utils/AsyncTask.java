/*
 * Wraps doInBackground in a FutureTask handed to an executor. When the future completes, its done
 * hook collects the result and posts it through a main-looper Handler, where the flag set by
 * cancel chooses between onCancelled and onPostExecute. A second executeOnExecutor call replaces
 * the stored future, so cancel then reaches only the newest run.
 */
package com.jalmelio.sdk.imageloader.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The image loader's own AsyncTask: doInBackground runs on the given executor; onPreExecute runs
 * on the calling thread; onPostExecute and onCancelled run on the main thread. A cancelled task
 * gets onCancelled instead of onPostExecute. Nothing publishes progress, so onProgressUpdate is
 * never called.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Names threads ImageLoader #1, #2 and so on, and runs them just above minimum priority.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImageLoader #" + count.getAndIncrement());
            t.setPriority(Thread.MIN_PRIORITY + 1);
            return t;
        }
    };

    /** Shared pool the loader runs its tasks on. */
    public static Executor EXECUTOR = Executors.newFixedThreadPool(3, THREAD_FACTORY);

    /**
     * Bound to the main looper, so posted results always run on the main thread, whichever thread
     * finished the work.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private FutureTask<Result> future;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress value) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Marks the task cancelled; with mayInterruptIfRunning a running doInBackground is
     * interrupted. Returns false when it had already finished.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        // Before execution there is no future, so cancel returns true and only the flag is set;
        // the task still runs later, but its result goes to onCancelled.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
            final Params... params) {
        // Runs on the calling thread before the work is queued, so it finishes before
        // doInBackground can start.
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    // A cancelled future throws CancellationException here, so onCancelled then
                    // receives null; an exception from doInBackground is rethrown on the pool
                    // thread and nothing is posted.
                    result = get();
                } catch (InterruptedException e) {
                    ImageLoaderLog.error(e);
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    result = null;
                }
                postResult(result);
            }
        };
        executor.execute(future);
        return this;
    }

    private void postResult(final Result result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read at delivery time, so a cancel that lands after doInBackground
                // returns still yields onCancelled, with the real result.
                if (isCancelled()) {
                    onCancelled(result);
                } else {
                    onPostExecute(result);
                }
            }
        });
    }
}
