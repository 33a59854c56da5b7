package prirelor.gmmp.core;

import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

/**
 * Called when a track has completed; updates the statistics and decides what
 * happens next.
 */
class PlaybackCompletionListener implements TrackCallback {
    final MusicService service;

    PlaybackCompletionListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onSourceComplete(TrackItem source) {
        Logger.debug("MusicService", "onAudioSourceComplete() callback triggered");
        // Pending session updates are cancelled before the bookmark is removed.
        service.mediaSessionHelper.notifyPosition();

        // The music completed playing. Remove the bookmark.
        service.bookmarker.removeBookmark(source);

        // Increment the play count and general play statistics
        if (source != null) {
            // The source's position is used as the track id for the statistics.
            long trackId = source.getPosition();
            MediaLibraryIngest ingest = new MediaLibraryIngest(service);
            try {
                // The order is beginTransaction, the updates and setTransactionSuccessful,
                // endTransaction in finally, then close. Both run even when an update throws.
                ingest.beginTransaction();

                ingest.incrementPlayCount(trackId);
                ingest.setLastPlayed(trackId);

                ingest.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.error("MusicService", e);
            } finally {
                ingest.endTransaction();
            }

            ingest.close();
        } else {
            Logger.error("MusicService", "Completed source = null");
        }

        // General behavior flags
        boolean stopAfterEachTrack = service.shuffleFlag
                || PreferenceUtil.getBoolean(service, "audio_stop_after_each_track", false);

        // Take appropriate action based on repeat/stop settings
        if (stopAfterEachTrack)
            service.stopPlayback();
        else if (PreferenceUtil.getStringAsInt(service, "gen_repeat_mode", "0") == 2) {
            if (service.player.getCurrentSource() == null)
                service.playCurrentTrack();
            else {
                service.skipToNextTrackAndPlay();
                service.mediaSessionHelper.notifyTrackStarted();
            }
        } else
            service.resumeOrPlay();
    }
}
