/*
 * Decides what happens when a track is about to end. It tries repeat-one, then the next track of
 * the same cuesheet, then an automatic crossfade, and chooseNext reports whether any of these ran.
 * Each path that returns true first notifies the media session of completion and removes the
 * finished track's bookmark, then starts the follow-up playback.
 */
package prirelor.gmmp.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.PreferenceUtil;

class AutoAdvanceChooser implements TrackMatcher {

    final MusicService service;

    AutoAdvanceChooser(MusicService service) {
        this.service = service;
    }

    @Override
    public boolean chooseNext(TrackItem currentTrack, TrackItem nextTrack) {

        boolean canNowCrossfade = false;

        // The repeat mode is read as an int from a string preference. Value 2 replays the current
        // track whatever nextTrack is.
        if (currentTrack != null
                && PreferenceUtil.getStringAsInt(service, "gen_repeat_mode", "0") == 2) {

            // Repeat the current track
            service.mediaSessionHelper.notifyComplete();
            service.bookmarker.removeBookmark(currentTrack);
            service.playCurrentTrack();
            canNowCrossfade = true;

        } else if (currentTrack != null
                && nextTrack.getClass() == CueTrack.class
                && currentTrack.getClass() == CueTrack.class
                && currentTrack.toString().equals(nextTrack.toString())
                && ((CueTrack) currentTrack).getTrackNumber() == ((CueTrack) nextTrack).getTrackNumber() - 1) {

            // Next track of the same cuesheet file
            service.player.advanceToNext();
            // Reached only for two CueTracks with equal toString and consecutive numbers, such as
            // 4 then 5. The player has already moved on within the file before completion,
            // bookmark removal and resumeOrPlay.
            service.mediaSessionHelper.notifyComplete();
            service.bookmarker.removeBookmark(currentTrack);
            service.resumeOrPlay();
            canNowCrossfade = true;
        } else {

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(service);

            // Auto crossfade needs both switches: crossfade enabled (default off) and auto
            // crossfade (default on).
            if (prefs.getBoolean("audio_crossfade_enabled", false)
                    && prefs.getBoolean("audio_crossfade_auto_enabled", true)) {

                // A track that needs a MediaPlayer, or a crossfade already running, leaves the
                // result false.
                if (service.player.needsMediaPlayer(nextTrack)) {
                    // No crossfade for this track
                } else {
                    if (!service.player.isCrossfading()) {

                        // Only crossfade if using shuffle or if compulsory
                        if (service.shuffleMode != 0
                                || !prefs
                                .getBoolean("audio_crossfade_auto_shuffle_only",
                                        true)) {
                            // Reached only with a nonzero shuffle mode, unless the shuffle-only
                            // preference (default on) has been switched off.
                            service.player.advanceToNext();
                            service.mediaSessionHelper.notifyComplete();
                            service.bookmarker.removeBookmark(currentTrack);
                            service.advanceTrack(false, false, true);
                            canNowCrossfade = true;
                        }
                    }
                }
            } else {
                // Without crossfade, only a current CueTrack under a nonzero shuffle mode is
                // handled here. Every other case returns false.
                if (currentTrack != null) {
                    if (service.shuffleMode != 0) {
                        if (currentTrack.getClass() == CueTrack.class) {
                            service.mediaSessionHelper.notifyComplete();
                            service.bookmarker.removeBookmark(currentTrack);
                            service.setSkipped(false);
                            canNowCrossfade = true;
                        }
                    }
                }
            }
        }
        // True means one branch already handled the transition to the next track.
        return canNowCrossfade;
    }
}
