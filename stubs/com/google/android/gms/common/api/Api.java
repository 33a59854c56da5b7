/*
 * Stand-in for com.google.android.gms.common.api.Api of Google Play services (not served here): an
 * API a GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    /**
     * Only a name here.
     */
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
