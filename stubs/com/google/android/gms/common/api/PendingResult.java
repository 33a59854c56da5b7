/*
 * Stand-in for com.google.android.gms.common.api.PendingResult of Google Play services (not served
 * here): a result the stand-in device gives now or later; its callback runs on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private R result;
    private ResultCallback<? super R> callback;

    public PendingResult() {
    }

    public PendingResult(R result) {
        this.result = result;
    }

    /** Called by the stand-in device when the answer is known. */
    public void set(R value) {
        ResultCallback<? super R> target;
        synchronized (this) {
            result = value;
            target = callback;
            callback = null;
            notifyAll();
        }
        if (target != null)
            deliver(target, value);
    }

    public void setResultCallback(ResultCallback<? super R> resultCallback) {
        R ready;
        synchronized (this) {
            ready = result;
            if (ready == null)
                callback = resultCallback;
        }
        if (ready != null)
            deliver(resultCallback, ready);
    }

    public synchronized R await(long time, TimeUnit unit) {
        long end = System.currentTimeMillis() + unit.toMillis(time);
        while (result == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                break;
            try {
                wait(left);
            } catch (InterruptedException e) {
                break;
            }
        }
        // On a timeout or an interrupt this returns null and leaves the result unset, whereas Play
        // services' await gives a failed result with a timeout or interrupted status.
        return result;
    }

    private void deliver(final ResultCallback<? super R> target, final R value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onResult(value);
            }
        });
    }
}
