package prirelor.gmmp.core;

/**
 * An Event that notifies about playback tempo changes.
 */
public class PlaybackTempoEvent {
}
