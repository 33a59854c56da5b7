package prirelor.gmmp.core;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

class PlayPreviousTask implements Runnable {

    final MusicService service;


    PlayPreviousTask(MusicService service) {
        this.service = service;
    }


    @Override
    public void run() {

        if (service.mediaSessionHelper != null) {
            service.mediaSessionHelper.notifyComplete();
        }

        Logger.debug("MusicService", "Playing previous track");

        // With a missing or empty queue, only the session callback and the log run.
        if (service.queue == null || service.queue.getTrackCount() <= 0) {
            return;
        }

        // Reset before any branch, including the restart case.
        service.savedPosition = 0;


        // Stays false on restart, so the track is replayed or prepared instead of started; restart
        // applies from 5 * 1000 = 5000 ms in.
        boolean queue_can_advance = false;

        // If restart-track-on-back is on and we are somewhere in the
        // middle of a track, restart the track instead of going back.

        if (PreferenceUtil.getBoolean(service,
                "audio_restart_track_on_prev", true)
                && service.player.getPosition() >= 5 * 1000) {
            // Remove bookmark for restarted track
            service.bookmarker.removeBookmark(service.player.getCurrentSource());

        } else {
            // Normal flow

            // Save current position
            service.bookmarker.saveBookmarkIfNeeded(service,
                    service.player.getCurrentSource(),
                    service.player.getPosition());

            if (service.shuffleMode == 2) {
                // Pick from history
                LibraryDatabase database = DataManager.getInstance().getDatabase();
                if (service.playedHistory.size() > 0 && database != null) {
                    // The most recent history id replaces the whole queue with that single track.
                    Long index = service.playedHistory.pop();
                    TrackItem track = database.getSelectionById(service, index);
                    // Replace queue with track instead of advancing
                    service.queue.clear();
                    service.queue.addTrack(track);
                    service.queue.setCurrentIndex(0);
                } else {
                    // With empty history or no database, falls back to the previous queue entry.
                    service.queue.previous();
                }
            } else if (service.shuffleMode == 1) {
                // Shuffle mode 1 never wraps: with no history the position stays put.
                service.queue.popHistory();
            } else {
                // Pick in list order

                // Determine how we should handle the playlist_oncompletion repeat logic.
                String oncompletion = PreferenceUtil.getString(service,
                        "playlist_oncompletion", "1");

                // On-completion "7" or "0" with a single-track queue is handed to
                // playPreviousFile, and the task returns before any start.
                boolean endQueue = (oncompletion.equals("7") || oncompletion.equals("0"))
                        && service.queue.getTrackCount() == 1;

                if (endQueue) {
                    service.playPreviousFile();
                    return;
                } else if (service.queue.getCurrentIndex() == 0) {
                    // Wrap around to the last track if the option allows it
                    if (oncompletion.equals("3")
                            || oncompletion.equals("0")
                            || (oncompletion.equals("1")
                            && service.queue.getTrackCount() > 1)) {
                        // Wraps to the last index, e.g. size 4 gives position 3; Math.max keeps it
                        // at 0 or above.
                        int p = Math.max(service.queue.getTrackCount() - 1, 0);
                        service.queue.setCurrentIndex(p);
                    } else {
                        service.queue.previous();
                    }
                } else {
                    // Otherwise, allow normal advancement
                    service.queue.previous();

                }
            }
            queue_can_advance = true;
        }

        // startTrack runs only in state 2 after the queue moved; otherwise a state other than 2
        // prepares at the resume position and state 2 replays.
        if (service.playState.getSelection() == 2
                && queue_can_advance) {
            int newPos = service.queue.getCurrentIndex();
            TrackItem track = service.queue.getTrack(newPos);
            service.playWithCrossfade(track);
        } else {
            if (service.playState.getSelection() != 2) {
                service.startPlayback(service.queue.getTrack(service.queue.getCurrentIndex()), true);
            } else {
                service.playCurrentTrack();
            }
            service.onTrackChanged();
        }
    }
}
