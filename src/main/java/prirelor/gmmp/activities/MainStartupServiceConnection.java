/*
 * After the base handler, registers as a client of the music service. If the activity has not yet
 * handled its initial intent, the startup bundle is posted as a VoiceSearchEvent. onServiceBound
 * is not called here.
 */
package prirelor.gmmp.activities;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.events.VoiceSearchEvent;

class MainStartupServiceConnection extends MusicServiceConnection {
    final MainActivity activity;
    final Bundle bundle;

    MainStartupServiceConnection(MainActivity activity, Context context, Bundle bundle) {
        super(context);
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        super.onServiceConnected(componentName, binder);
        this.service.onClientConnected();
        if (!this.activity.initialIntentHandled) {
            VoiceSearchEvent.post(this.bundle);
            // Setting the flag stops later connections, including MainBindingServiceConnection,
            // from acting on the initial intent again.
            this.activity.initialIntentHandled = true;
        }
    }
}
