/*
 * Runnable that waits 100 ms and sets the music stream back to a given step if it differs, so a
 * change made shortly after setVolume is overridden.
 */
package prirelor.gmmp.core;

import android.media.AudioManager;

import prirelor.gmmp.util.Logger;

class VolumeRestoreRunnable implements Runnable {
    final VolumeModifier receiver;
    final AudioManager audioManager;
    final int volume;

    VolumeRestoreRunnable(VolumeModifier volumeModifier, AudioManager audioManager, int i) {
        this.receiver = volumeModifier;
        this.audioManager = audioManager;
        this.volume = i;
    }

    public void run() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            Logger.error("VolumeModifier", e.getMessage());
        }
        // An interrupted sleep is only logged and the check still runs; comparing first means the
        // volume UI shows only when a correction is made.
        if (this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != this.volume) {
            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume, AudioManager.FLAG_SHOW_UI);
        }
    }
}
