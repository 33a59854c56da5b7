/*
 * Runnable that applies the play-next shuffle cancellation and then inserts a list of tracks right
 * after the current one in the MusicService queue.
 */
package prirelor.gmmp.core;

import java.util.ArrayList;

class EnqueueTracksTask implements Runnable {
    final MusicService service;
    final ArrayList list;

    EnqueueTracksTask(MusicService service, ArrayList list) {
        this.service = service;
        this.list = list;
    }

    @Override
    public void run() {
        // Uses cancelShuffleOnPlayNext, unlike AddToQueueTask, which uses cancelShuffleOnPlay.
        service.cancelShuffleOnPlayNext();
        service.enqueueAfterCurrent(list);
    }
}
