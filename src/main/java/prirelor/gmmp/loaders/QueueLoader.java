/*
 * Reads the current play queue from the sticky Playlist event on the event bus and returns a copy
 * of its tracks. It reloads when the queue refresh URI is notified.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.net.Uri;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;

public class QueueLoader extends UriObservingLoader {

    public static final Uri QUEUE_REFRESH_URI = Uri.parse("file://prirelor.gmmp.classic/queue/refresh");

    public QueueLoader(Context context) {
        super(context);
        setUri(QUEUE_REFRESH_URI, false);
    }

    @Override
    public Object loadInBackground() {
        return loadQueue();
    }

    public ArrayList loadQueue() {
        Playlist queue = EventBus.getDefault().getStickyEvent(Playlist.class);
        if (queue != null) {
            // Copying into a new list keeps later changes to the queue's own list from altering
            // what was delivered.
            return new ArrayList(queue.getTracks());
        }
        Logger.warning("QueueLoader","queue is null");
        // Null when no sticky Playlist has been posted. Receivers must handle a null list.
        return null;
    }

}
