package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

/**
 * Decides how to move past the current track at a chapter change; true suppresses the completion.
 */
public interface TrackMatcher {
    boolean chooseNext(TrackItem trackItem1, TrackItem trackItem2);
}
