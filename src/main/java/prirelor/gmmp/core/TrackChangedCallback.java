package prirelor.gmmp.core;

/**
 * Called after a crossfade has made the next track current.
 */
public interface TrackChangedCallback {
    void onTrackChanged();
}
