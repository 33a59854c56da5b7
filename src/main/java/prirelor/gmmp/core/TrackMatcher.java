package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;

/**
 * True when two tracks count as the same, which suppresses completion on a chapter change.
 */
public interface TrackMatcher {
    boolean matches(TrackItem trackItem1, TrackItem trackItem2);
}
