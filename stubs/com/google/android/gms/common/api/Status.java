/*
 * Stand-in for com.google.android.gms.common.api.Status of Google Play services (not served here).
 * c() is isSuccess(), d() is getStatusCode().
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** isSuccess() */
    public boolean c() {
        return statusCode <= 0;
    }

    /** getStatusCode() */
    public int d() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
