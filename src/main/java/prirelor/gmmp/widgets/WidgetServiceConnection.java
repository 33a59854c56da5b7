package prirelor.gmmp.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.events.ObjectEvent;

/**
 * On connect, flushes the commands queued by handleIntent, then redraws with the current song.
 */
class WidgetServiceConnection extends MusicServiceConnection {

    final WidgetUpdateService service2;

    WidgetServiceConnection(WidgetUpdateService service2, Context context) {
        super(context);
        this.service2 = service2;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // Replay the commands queued while the service was not bound
        for (Object command : this.service2.pendingCommands) {
            ObjectEvent.post((Integer)command);
        }
        this.service2.pendingCommands.clear();
        // The refresh is posted after the replayed commands.
        ObjectEvent.post(999, new RefreshRunnable(this));
    }
}
