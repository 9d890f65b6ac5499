/*
 * Decides, for each error from an upstream request, whether retryWhen should resubscribe after a
 * delay or give up. Each error is zipped with an attempt number from 1 to maxRetries + 1. A
 * connection, socket-timeout or timeout error below the last attempt number emits a timer, and the
 * timer triggers the retry. Any other error, or an error on the last attempt, is emitted again to
 * end the stream with that failure.
 */
package com.galvatra.alc.sdk.retry;

import android.util.Log;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func2;
import rx.functions.Func1;

/**
 * 重试策略
 */
public class RetryPolicy implements Func1<Observable<? extends Throwable>, Observable<?>> {

    /**
     * Three retries allow at most four subscriptions in total.
     */
    private int maxRetries = 3;
    private long baseDelayMs = 3000;
    private long stepDelayMs = 3000;

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts
                .zipWith(Observable.range(1, maxRetries + 1), new Func2<Throwable, Integer, RetryAttempt>() {
                    @Override
                    public RetryAttempt call(Throwable throwable, Integer i) {
                        return new RetryAttempt(throwable, i);
                    }
                })
                .flatMap(new Func1<RetryAttempt, Observable<?>>() {
                    @Override
                    public Observable<?> call(RetryAttempt retryAttempt) {
                        if ((retryAttempt.error instanceof ConnectException
                                || retryAttempt.error instanceof SocketTimeoutException
                                || retryAttempt.error instanceof TimeoutException)
                                && retryAttempt.attempt < maxRetries + 1) {
                            Log.e("tag", "retry---->" + retryAttempt.attempt);
                            // The delay grows linearly. With the defaults, attempt 1 waits 3000
                            // ms, attempt 2 waits 6000 ms and attempt 3 waits 9000 ms, while
                            // attempt 4 falls through to the error branch.
                            return Observable.timer(baseDelayMs + (retryAttempt.attempt - 1) * stepDelayMs, TimeUnit.MILLISECONDS);
                        }
                        return Observable.error(retryAttempt.error);
                    }
                });
    }

    /**
     * Pairs an error with its 1-based attempt number for the flatMap step.
     */
    private class RetryAttempt {
        private Throwable error;
        private int attempt;

        public RetryAttempt(Throwable error, int attempt) {
            this.attempt = attempt;
            this.error = error;
        }
    }
}
