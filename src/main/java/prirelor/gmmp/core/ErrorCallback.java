package prirelor.gmmp.core;

/**
 * Called after a new source was started directly or a crossfade has made the next track current.
 */
public interface ErrorCallback {
    void onPlaybackEnded();
}
