/*
 * Pauses playback if it is playing and updates the session and play state, then always releases
 * the wake locks and shows the notification if needed. It moves no queue position.
 */
package prirelor.gmmp.core;

import android.preference.PreferenceManager;

class NextTrackTask implements Runnable {
    final MusicService service;

    NextTrackTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Without a player nothing is paused, released or shown.
        if (service.player == null)
            return;

        // The session state is updated before the play state is set to 1.
        if (service.player.isPlaying()) {
            service.player.pause();
            service.mediaSessionHelper.notifyPlaying();
            service.setPlayState(1);
        }

        PreferenceManager.getDefaultSharedPreferences(service);

        // Reached whether or not anything was playing, so the wake locks are released either way.
        service.releaseWakeLocks();

        service.showNotificationIfNeeded();
    }
}
