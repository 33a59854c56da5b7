/*
 * Stand-in for com.google.android.gms.cast.RemoteMediaPlayer.OnMetadataUpdatedListener of the Play
 * services Cast SDK (compiled name com.google.android.gms.cast.r; not served here). a() is
 * onMetadataUpdated().
 */
package com.google.android.gms.cast;

public interface r {
    void a();
}
