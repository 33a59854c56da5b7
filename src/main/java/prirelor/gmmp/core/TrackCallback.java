package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

/**
 * Called with the track whose playback has completed.
 */
public interface TrackCallback {
    void onSourceComplete(TrackItem trackItem);
}
