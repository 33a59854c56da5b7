/*
 * Runs on the service task thread. It builds a CastPlayer from the connect task's router and a new
 * AudioPlayer, stores it in CastManager, starts connecting to the device, and installs the
 * listener PlayerManager returns as the completion listener.
 */
package prirelor.gmmp.cast;

import prirelor.gmmp.audioengine.AudioPlayer;

/* package */ class CastPlayerSetupTask implements Runnable {
    final CastConnectTask task;

    /* package */ CastPlayerSetupTask(CastConnectTask connectTask) {
        task = connectTask;
    }

    @Override
    public void run() {
        task.owner.player = new CastPlayer(task.owner.service, task.router, new AudioPlayer());
        task.owner.player.connect(task.device);

        AudioPlayer.OnPlaybackCompleteListener listener =
                task.owner.playerCallback.attachRemotePlayer(task.owner.player);
        task.owner.player.setPlaybackCompleteListener(listener);
    }

}
