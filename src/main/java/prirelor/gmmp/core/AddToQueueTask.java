/*
 * Runnable that, when run, calls the service's cancelShuffleOnPlay and then passes the stored list
 * to playTrackList, in that order.
 */
package prirelor.gmmp.core;

import java.util.ArrayList;

class AddToQueueTask implements Runnable {
    final MusicService service;
    final ArrayList list;

    AddToQueueTask(MusicService service, ArrayList list) {
        this.service = service;
        this.list = list;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.playTrackList(list);
    }
}
