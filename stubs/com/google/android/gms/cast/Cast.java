/*
 * Stand-in for com.google.android.gms.cast.Cast of the Play services Cast SDK v2 (not served here):
 * the Cast API, its options and listener, and CastApi, whose calls go to the stand-in Chromecast
 * (StandInChromecast). Short names: CastApi.a(client) getVolume, a(client, sessionId)
 * stopApplication, b(client) getApplicationMetadata, b(client, namespace)
 * removeMessageReceivedCallbacks; CastOptions.Builder.a() build; Listener.a()
 * onApplicationStatusChanged, b() onVolumeChanged; ApplicationConnectionResult.a() getSessionId.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {
    public static final Api<CastOptions> API = new Api<>("Cast.API");
    public static final CastApi CastApi = new CastApi();
    public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";

    private Cast() {
    }

    public interface ApplicationConnectionResult extends Result {
        /** getSessionId() */
        String a();
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public abstract static class Listener {
        /** onApplicationStatusChanged() */
        public void a() {
        }

        /** onVolumeChanged() */
        public void b() {
        }

        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public static final class CastOptions {
        final Listener listener;

        CastOptions(Listener listener) {
            this.listener = listener;
        }

        public Listener getListener() {
            return listener;
        }

        /**
         * The device argument is dropped here, while the real builder keeps it as the device to
         * connect to.
         */
        public static Builder builder(CastDevice device, Listener listener) {
            return new Builder(listener);
        }

        public static final class Builder {
            private final Listener listener;

            Builder(Listener listener) {
                this.listener = listener;
            }

            /** build() */
            public CastOptions a() {
                return new CastOptions(listener);
            }
        }
    }

    public static final class CastApi {
        CastApi() {
        }

        /** getVolume() */
        public double a(GoogleApiClient client) {
            requireConnected(client);
            return StandInChromecast.get().getVolume();
        }

        public void setVolume(GoogleApiClient client, double volume) {
            requireConnected(client);
            StandInChromecast.get().setVolume(volume);
        }

        /** stopApplication(client, sessionId) */
        public PendingResult<Status> a(GoogleApiClient client, String sessionId) {
            requireConnected(client);
            return new PendingResult<>(StandInChromecast.get().stopApplication(sessionId));
        }

        /** getApplicationMetadata() */
        public ApplicationMetadata b(GoogleApiClient client) {
            requireConnected(client);
            String app = StandInChromecast.get().getRunningApp();
            return app == null ? null : new ApplicationMetadata(app);
        }

        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                                MessageReceivedCallback callbacks) throws IOException {
            requireConnected(client);
            StandInChromecast.get().setChannel(namespace, callbacks);
        }

        /** removeMessageReceivedCallbacks() */
        public void b(GoogleApiClient client, String namespace) throws IOException {
            requireConnected(client);
            StandInChromecast.get().setChannel(namespace, null);
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                                                                            String applicationId,
                                                                            boolean relaunchIfRunning) {
            requireConnected(client);
            // relaunchIfRunning is ignored: an app that is already running keeps its session,
            // where the real call relaunches it when the flag is true.
            return new PendingResult<>(StandInChromecast.get().launch(client, applicationId));
        }

        private static void requireConnected(GoogleApiClient client) {
            if (client == null || !client.d())
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
