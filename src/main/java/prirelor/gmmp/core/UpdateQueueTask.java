/*
 * Runnable that applies a table of track info to the queue, then posts a shared update and
 * notifies observers of the queue refresh URI.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.SharedEvent;
import prirelor.gmmp.loaders.QueueLoader;

import java.util.Hashtable;

class UpdateQueueTask implements Runnable {

    final MusicService service;
    final Hashtable queue;

    UpdateQueueTask(MusicService service, Hashtable queue) {
        this.service = service;
        this.queue = queue;
    }

    @Override
    public void run() {
        service.queue.applyTrackInfo(queue);
        SharedEvent.post();
        service.getContentResolver().notifyChange(QueueLoader.QUEUE_REFRESH_URI, null);
    }

}
