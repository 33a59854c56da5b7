/*
 * Calls the service's cancelShuffleOnPlay, then passes the list and position stored at
 * construction to playTrackListAt.
 */
package prirelor.gmmp.core;

import java.util.ArrayList;

class InsertListTask implements Runnable {
    final MusicService service;
    final ArrayList list;
    final int position;

    InsertListTask(MusicService service, ArrayList list, int position) {
        this.service = service;
        this.list = list;
        this.position = position;
    }

    @Override
    public void run() {
        service.cancelShuffleOnPlay();
        service.playTrackListAt(list, position);
    }
}
