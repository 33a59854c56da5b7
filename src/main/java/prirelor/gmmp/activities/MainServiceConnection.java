/*
 * Once bound, runs the base handler, registers as a client of the music service and passes the
 * service to MainActivity.onServiceBound. The activity's initialIntentHandled flag is not read
 * here, so no pending intent is handed to the service.
 */
package prirelor.gmmp.activities;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import prirelor.gmmp.core.MusicServiceConnection;

class MainServiceConnection extends MusicServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        this.service.onClientConnected();
        this.activity.onServiceBound(this.service);
    }
}
