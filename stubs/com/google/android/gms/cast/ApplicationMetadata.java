/*
 * Stand-in for com.google.android.gms.cast.ApplicationMetadata of the Play services Cast SDK (not
 * served here): the receiver app running on the device. a() is getApplicationId().
 */
package com.google.android.gms.cast;

/**
 * Carries only the application id; the real metadata has more than this.
 */
public final class ApplicationMetadata {
    private final String applicationId;

    ApplicationMetadata(String applicationId) {
        this.applicationId = applicationId;
    }

    /** getApplicationId() */
    public String a() {
        return applicationId;
    }
}
