/*
 * Receives the audio engine's chapter-change callback and passes a ChapterChangedTask to the
 * manager's runOnUiThread; the task, not the callback, reads the manager's fields.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.audioengine.AudioPlayer;

class ChapterChangedListener implements AudioPlayer.OnChapterChangedListener {
    final PlayerManager manager;

    ChapterChangedListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChapterChanged(AudioPlayer audioPlayer1) {
        ChapterChangedTask task = new ChapterChangedTask(this, audioPlayer1);
        this.manager.runOnUiThread(task);
    }
}
