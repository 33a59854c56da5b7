/*
 * Handles a player error by stopping playback and, when the earlier selection was 2 and
 * skip-on-error is on, moving to the next track and toggling play.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.util.PreferenceUtil;

class AutoAdvanceListener implements TrackChangedCallback {

    final MusicService service;

    AutoAdvanceListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onError() {

        // check play state
        int oldState = service.playState.getSelection();
        service.stopPlayback();

        // The state is read before stopPlayback so the earlier value decides whether to skip.
        if (oldState == 2
                && PreferenceUtil.getBoolean(service,
                "audio_skip_on_error", true)) {
            int oldPosition = service.queue.getCurrentIndex();
            service.skipToNextTrackAndPlay();
            service.onTrackCompleted();
            if (PreferenceUtil.getString(service,
                    "playlist_oncompletion", "1").equals("1")
                    && service.shuffleMode == 0) {
                // With on-completion value 1 and shuffle off, toggling happens only if the skip
                // actually changed the queue index.
                if (service.queue.getCurrentIndex() != oldPosition) {
                    service.togglePlayPause();
                }
            } else {
                service.togglePlayPause();
            }
        }
    }
}
