/*
 * Playback contract CastPlayer implements: load a source, set the start position, then play, with
 * pause, stop, seek, and position and duration queries.
 */
package prirelor.gmmp.cast;

import prirelor.gmmp.data.track.TrackItem;

public interface PlayerControl {

    // item management
    void load(TrackItem source);

    // playback control
    boolean setStartPosition(int sp);
    void play();
    void pause();
    void stop();
    boolean isPlaying();
    void seek(int pos);

    // position
    int getPosition();
    int getDuration();

}
