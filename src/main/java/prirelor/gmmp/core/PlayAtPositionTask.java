/*
 * Runnable that jumps the queue to a fixed index and plays it, passing true to skipToIndex.
 */
package prirelor.gmmp.core;

class PlayAtPositionTask implements Runnable {

    final MusicService service;
    final int position;

    PlayAtPositionTask(MusicService service, int position) {
        this.service = service;
        this.position = position;
    }

    @Override
    public void run() {
        service.skipToIndex(position, true);
    }
}
