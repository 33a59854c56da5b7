package prirelor.gmmp.core;

import android.preference.PreferenceManager;

class PreferenceRefreshTask implements Runnable {
    final MusicService service;

    PreferenceRefreshTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Without a player nothing is stopped, released or shown.
        if (service.player == null)
            return;

        // The session state is updated before the play state is set to 1.
        if (service.player.isPlaying()) {
            service.player.stop();
            service.mediaSessionHelper.updatePlaybackState();
            service.setPlayState(1);
        }

        PreferenceManager.getDefaultSharedPreferences(service);

        service.releaseWakeLocks();

        service.showNotificationIfNeeded();
    }
}
