/*
 * Single-method callback with no arguments, used for reporting a playback error.
 */
package prirelor.gmmp.core;

public interface TrackChangedCallback {
    void onError();
}
