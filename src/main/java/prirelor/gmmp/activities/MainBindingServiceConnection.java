/*
 * On binding, registers as a client of the music service. If the activity has not yet handled its
 * initial intent, the service handles a null intent. The service is then passed to onServiceBound.
 */
package prirelor.gmmp.activities;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import prirelor.gmmp.core.MusicServiceConnection;

class MainBindingServiceConnection extends MusicServiceConnection {
    final MainActivity activity;

    MainBindingServiceConnection(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        super.onServiceConnected(componentName, binder);
        // If service is still null after the base call, the client notice and onServiceBound are
        // both skipped.
        if (this.service != null) {
            this.service.onClientConnected();
            if (!this.activity.initialIntentHandled) {
                this.service.handleIntent(null);
            }

            this.activity.onServiceBound(this.service);
        }
    }
}
