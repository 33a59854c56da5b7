/*
 * Relays the engine's crossfade-complete callback as a CrossfadeTrackSwitchTask run through the
 * manager's runOnUiThread, where the current and next sources are swapped.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.audioengine.AudioPlayer;

class CrossfadeCompleteListener implements AudioPlayer.OnCrossfadeCompleteListener {
    final PlayerManager manager;

    CrossfadeCompleteListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCrossfadeComplete(AudioPlayer audioPlayer1) {
        CrossfadeTrackSwitchTask task = new CrossfadeTrackSwitchTask(this);
        this.manager.runOnUiThread(task);
    }
}
