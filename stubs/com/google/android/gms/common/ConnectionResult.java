/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (not served
 * here): why a GoogleApiClient could not connect. c() is getErrorCode().
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 7;

    /**
     * Only the error code is kept; no resolution is offered as in the real class.
     */
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** getErrorCode() */
    public int c() {
        return errorCode;
    }
}
