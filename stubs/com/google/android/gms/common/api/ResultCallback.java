/*
 * Stand-in for com.google.android.gms.common.api.ResultCallback of Google Play services (not
 * served here).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
