package prirelor.gmmp.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.util.Logger;

/**
 * Connection to the music service held by the widget singleton (WidgetUpdater, Android O
 * and later: service) or by the WidgetUpdateService before O (service2). On connect, flushes the
 * commands queued by handleIntent, then redraws with the current song.
 */
class WidgetServiceConnection extends MusicServiceConnection {

    final WidgetUpdateService service2;

    final WidgetUpdater service;

    WidgetServiceConnection(WidgetUpdateService service2, Context context) {
        super(context);
        this.service2 = service2;
        this.service = null;
    }

    WidgetServiceConnection(WidgetUpdater service, Context context) {
        super(context);
        this.service2 = null;
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);

        if (this.service2 != null) {
            // Replay the commands queued while the service was not bound
            for (Object command : this.service2.pendingCommands) {
                ObjectEvent.post((Integer)command);
            }
            this.service2.pendingCommands.clear();

            // The refresh is posted after the replayed commands.
            ObjectEvent.post(999, new RefreshRunnable(this));
        } else {
            // The refresh is posted as an event after the base class has handled the connection,
            // rather than run inside this callback.
            ObjectEvent.post(999, new ServiceReadyTask(this));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        super.onServiceDisconnected(componentName);
        // Losing the service only logs, and widgets keep their last state.
        Logger.warning("WidgetUpdateService", "Music service disconnected");
    }
}
