/*
 * Stand-in for the musiXmatch lyrics connector (obfuscated com.e.a.b_2), a client of another
 * program's service that cannot be had here. It asks the package manager whether musiXmatch
 * (com.musixmatch.android.lyrify, the package the app checks and offers in the store) is installed
 * and binds its service only when it is; the connector is bound once the service connects, and
 * then asks it, through the service's Messenger, to show a track's lyrics.
 */
package com.e.a;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import prirelor.gmmp.util.DeviceUtils;

public class b_2 {
    static final String PACKAGE = "com.musixmatch.android.lyrify";

    private final Activity activity;
    private volatile Messenger service;
    private boolean bindRequested;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** Whether the connector is bound to the musiXmatch service. */
    public boolean a() {
        return service != null;
    }

    /** Binds to the musiXmatch service when musiXmatch is installed; otherwise nothing is bound. */
    public void d() {
        if (DeviceUtils.isPackageInstalled(activity, PACKAGE)) {
            bindRequested = activity.bindService(new Intent().setPackage(PACKAGE), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /** Unbinds from the service. */
    public void e() {
        if (bindRequested) {
            activity.unbindService(connection);
            bindRequested = false;
        }
        service = null;
    }

    /** Asks musiXmatch to show the track's lyrics; fails when the connector is not bound. */
    public void a(String artist, String track, String album) {
        Messenger bound = service;
        if (bound == null) {
            throw new IllegalStateException("Not bound to the musiXmatch service");
        }
        Bundle data = new Bundle();
        data.putString("artist", artist);
        data.putString("track", track);
        data.putString("album", album);
        Message message = Message.obtain();
        message.setData(data);
        try {
            bound.send(message);
        } catch (RemoteException e) {
            throw new IllegalStateException("The musiXmatch service is gone", e);
        }
    }
}
