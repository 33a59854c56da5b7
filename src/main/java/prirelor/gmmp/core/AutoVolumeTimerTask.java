/*
 * Timer task that, on each tick, stores the current music volume under the receiver's present
 * route mode.
 */
package prirelor.gmmp.core;

import java.util.TimerTask;

class AutoVolumeTimerTask extends TimerTask {
    final VolumeModifier receiver;

    AutoVolumeTimerTask(VolumeModifier volumeModifier) {
        this.receiver = volumeModifier;
    }

    public void run() {
        this.receiver.saveVolume(this.receiver.volumeMode);
    }
}
