/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services (not
 * served here), for the Cast API only: connecting reaches the stand-in Chromecast
 * (com.google.android.gms.cast.StandInChromecast) named in the CastOptions; the answers come on the
 * main thread. Short names: b() build / connect, c() disconnect, d() isConnected.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.StandInChromecast;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Cast.CastOptions options;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    GoogleApiClient(Builder builder) {
        options = builder.options;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    public Cast.CastOptions getCastOptions() {
        return options;
    }

    /** connect() */
    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StandInChromecast device = StandInChromecast.get();
                // Every failure gives NETWORK_ERROR, and a second connect() reconnects and calls
                // onConnected again, where the real client ignores connect() while connected.
                if (options != null && device.connect(GoogleApiClient.this)) {
                    connected = true;
                    for (ConnectionCallbacks callback : new ArrayList<>(connectionCallbacks))
                        callback.onConnected(null);
                } else {
                    for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners))
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
                }
            }
        });
    }

    /** disconnect() */
    public void c() {
        connected = false;
        StandInChromecast.get().disconnect(this);
    }

    /** isConnected() */
    public boolean d() {
        return connected;
    }

    public static final class Builder {
        private Cast.CastOptions options;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * Only Cast options are taken, and a later call replaces earlier ones; the Context is
         * ignored.
         */
        public Builder addApi(Api<Cast.CastOptions> api, Cast.CastOptions apiOptions) {
            options = apiOptions;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** build() */
        public GoogleApiClient b() {
            return new GoogleApiClient(this);
        }
    }
}
