/*
 * Runnable that works only while the play state selection is 0. It sets a new current source on
 * the player, prepares it from a position, then skips to the next track and plays.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;

class ReplaceCurrentTask implements Runnable {

    final MusicService service;
    final TrackItem track;
    final int newPosition;

    ReplaceCurrentTask(MusicService service, TrackItem track, int newPosition) {
        this.service = service;
        this.track = track;
        this.newPosition = newPosition;
    }

    @Override
    public void run() {
        if (service.player != null && service.playState.getSelection() == 0) {
            try {
                // An exception from setting the source is logged, and preparing and skipping still
                // run.
                service.player.setCurrentSource(track);
            } catch (Exception e) {
                Logger.logException("MusicService", e);
            }
            service.player.prepareFromPosition(newPosition);
            service.skipToNextTrackAndPlay();
        }
    }
}
