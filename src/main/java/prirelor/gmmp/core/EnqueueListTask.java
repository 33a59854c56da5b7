/*
 * Runnable that cancels shuffle as enqueueing requires, then passes the raw list unchanged to the
 * service's enqueueUris.
 */
package prirelor.gmmp.core;

import java.util.ArrayList;

class EnqueueListTask implements Runnable {

    final MusicService service;
    final ArrayList list;

    EnqueueListTask(MusicService service, ArrayList list) {
        this.service = service;
        this.list = list;
    }

    @Override
    public void run() {
        service.cancelShuffleOnEnqueue();

        service.enqueueUris(list);
    }

}
