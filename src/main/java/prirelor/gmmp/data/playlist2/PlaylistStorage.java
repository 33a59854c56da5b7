/*
 * Persists the play queue: tracks are inserted at a position or removed by index, and the whole
 * queue and its total time can be read back.
 */
package prirelor.gmmp.data.playlist2;

import prirelor.gmmp.data.track.TrackItem;

import java.util.ArrayList;

/**
 * Where the play queue is kept between runs. Writes may be queued; reads return what is stored.
 */
public interface PlaylistStorage {
    void open();

    void close();

    void clear();

    void addTrack(int position, TrackItem track);

    void addTracks(int position, ArrayList tracks);

    ArrayList getFullQueueInfo();

    long getTotalTime();

    void removeIndex(int position);
}
