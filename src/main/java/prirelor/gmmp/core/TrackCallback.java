package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

/**
 * Called with the previous track when playback advances and MediaPlayer is not in use.
 */
public interface TrackCallback {
    void onTrackSelected(TrackItem trackItem);
}
