/*
 * Runnable that restarts the player's current source from a given position and requeues the
 * following source. The following source resumes from its bookmark if one exists.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;

class PlayIndexTask implements Runnable {

    final MusicService service;
    final int index;

    PlayIndexTask(MusicService service, int index) {
        this.service = service;
        this.index = index;
    }

    @Override
    public void run() {
        // Does nothing without a player or while the play state selection is 0.
        if (service.player != null && service.playState.getSelection() != 0) {

            TrackItem prevTrack = service.player.getCurrentSource();
            // Both sources are captured before stop so they can be restored afterwards.
            TrackItem currTrack = service.player.getNextSource();

            service.player.stop();
            try {
                // A failure to reset the source is only logged, and preparation still goes ahead.
                service.player.setCurrentSource(prevTrack);
            } catch (Exception e) {
                Logger.logException("MusicService", e);
            }
            service.player.prepareFromPosition(this.index);

            // check for bookmarking
            int time = service.bookmarker.getBookmarkTime(service, currTrack);
            // A bookmark time of, say, 30000 queues the next source at that time. A time of 0 or
            // less queues it from its offset.
            if (time > 0) {
                service.player.queueNextSource(currTrack, time);
            } else {
                service.player.queueNextSourceFromOffset(currTrack);
            }
        }
    }
}
