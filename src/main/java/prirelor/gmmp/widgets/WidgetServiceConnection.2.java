package prirelor.gmmp.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.util.Logger;

/**
 * Connection to the music service held by the widget singleton.
 */
class WidgetServiceConnection extends MusicServiceConnection
{
    final WidgetUpdateService2 service;

    WidgetServiceConnection(WidgetUpdateService2 service, Context context)
    {
        super(context);

        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
        super.onServiceConnected(className, iBinder);

        // The refresh is posted as an event after the base class has handled the connection,
        // rather than run inside this callback.
        ObjectEvent.post(999, new ServiceReadyTask(this));
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        super.onServiceDisconnected(componentName);

        // Losing the service only logs, and widgets keep their last state.
        Logger.warning("WidgetUpdateService", "Music service disconnected");
    }
}
