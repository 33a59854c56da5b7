/*
 * Runs after a chapter change. When a next source is queued, the queue listener's chooseNext
 * decides: true suppresses completion. Otherwise, or with no listener, completion is reported.
 * Before that, the engine player is stopped if the next source needs MediaPlayer.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.audioengine.AudioPlayer;

class ChapterChangedTask implements Runnable {
    final ChapterChangedListener listener;
    final AudioPlayer player;

    ChapterChangedTask(ChapterChangedListener listener, AudioPlayer audioPlayer) {
        this.listener = listener;
        this.player = audioPlayer;
    }

    @Override
    public void run() {
        boolean notifyComplete = true;

        if (this.listener.manager.nextSource != null && this.listener.manager.queueListener != null) {
            notifyComplete = !this.listener.manager.queueListener.chooseNext(this.listener.manager.currentSource, this.listener.manager.nextSource);
        }

        if (notifyComplete && this.listener.manager.playbackCompleteListener != null) {
            if (this.listener.manager.needsMediaPlayer(this.listener.manager.nextSource)) {
                this.listener.manager.audioPlayer.stop();
            }
            this.listener.manager.playbackCompleteListener.onPlaybackComplete(this.player);
        }
    }
}
