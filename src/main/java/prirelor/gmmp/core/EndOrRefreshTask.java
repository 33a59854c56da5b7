/*
 * Runnable that either skips to the next track and plays it, or, when stopAfter is set, queues a
 * null next source on the player.
 */
package prirelor.gmmp.core;

class EndOrRefreshTask implements Runnable {

    final MusicService service;
    final boolean stopAfter;

    EndOrRefreshTask(MusicService service, boolean stopAfter) {
        this.service = service;
        this.stopAfter = stopAfter;
    }

    @Override
    public void run() {
        if (this.stopAfter) {
            service.player.queueNextSourceFromOffset(null);
        } else {
            service.skipToNextTrackAndPlay();
        }
    }

}
