/*
 * Manages cast route discovery and the single CastPlayer used by the music service. attach
 * registers for sticky events; ShuffleEvent and BooleanStateEvent decide whether availability
 * discovery runs, and availability changes flip the BooleanEvent flag. Selecting a route through
 * RouteSelectCallback calls connectDevice, which queues a CastConnectTask on the service task
 * thread. disconnect tears the player down and queues a PlayerHandoffTask with the cast track and
 * position. CastPlayer errors and statuses come back as IndexedFlagEvents, and several of them
 * lead to disconnect.
 */
package prirelor.gmmp.cast;

import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.PlayerManager;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.BooleanEvent;
import prirelor.gmmp.events.BooleanStateEvent;
import prirelor.gmmp.events.IndexedFlagEvent;
import prirelor.gmmp.events.ShuffleEvent;
import prirelor.gmmp.util.Logger;

public class CastManager {
    /**
     * Set by CastPlayerSetupTask on the service task thread and cleared by disconnect; while it is
     * null, isConnected is false and the volume calls fall back.
     */
    CastPlayer player;
    /**
     * Compared by RouteSelectCallback to ignore a repeated selection of the same device;
     * disconnect and route unselection clear it.
     */
    String connectedDeviceId;
    PlayerManager playerCallback;

    /**
     * Selection router, created lazily by getCastSelector and dropped by releaseRouter;
     * localRouter only serves availability checks and lives until detach.
     */
    private MediaRouter router;
    private MediaRouteSelector localSelector;
    private MediaRouteSelector castSelector;
    private MediaRouter localRouter;
    private MediaRouter.Callback routeCallback = new RouteSelectCallback(this);
    private MediaRouter.Callback availabilityCallback = new RouteAvailabilityCallback(this);
    private boolean routeAvailable;
    private boolean connecting;
    /**
     * Keeps addCallback and removeCallback on localRouter paired, so repeated syncDiscovery calls
     * with the same outcome act once.
     */
    private boolean callbackRegistered;

    MusicService service;

    /**
     * Must run before anything that uses service. registerSticky delivers the latest sticky events
     * to the onEvent methods at once, so discovery may start inside this call.
     */
    public void attach(MusicService musicService, PlayerManager callback) {
        playerCallback = callback;
        service = musicService;

        EventBus.getDefault().registerSticky(this);
        BooleanEvent.post(false);
    }

    public void detach() {
        EventBus.getDefault().unregister(this);

        try {
            disconnect();
        } catch (Exception e) {
            Logger.logException(CastManager.class.getSimpleName(), e);
        }

        // Order matters: disconnect ran while service was still set, so its handoff task could be
        // queued. removeAvailabilityCallback must run before localRouter and availabilityCallback
        // are nulled, because it dereferences both.
        routeCallback = null;

        castSelector = null;
        service = null;
        playerCallback = null;

        removeAvailabilityCallback();
        localSelector = null;
        localRouter = null;
        availabilityCallback = null;
    }

    public void disconnect() {
        connecting = false;
        connectedDeviceId = null;

        releaseRouter();

        if (playerCallback != null)
            playerCallback.attachRemotePlayer(null);

        if (player != null) {
            // Source and position are read before connect(null), because that call clears appId
            // and getPosition then returns 0. For example, a position of 95000 reaches
            // PlayerHandoffTask as 95000, not 0.
            TrackItem source = player.getCurrentSource();
            int position = player.getPosition();

            player.connect(null);
            player = null;

            PlayerHandoffTask task = new PlayerHandoffTask(this, source, position);
            if (service != null)
                service.runOnTaskThread(task);
        } else
            Logger.error(CastManager.class.getSimpleName(), "CastPlayer is null");
    }

    private void releaseRouter() {
        if (router != null && routeCallback != null)
            router.removeCallback(routeCallback);

        // Nulling the router makes the next getCastSelector rebuild it and re-add routeCallback
        // with discovery.
        router = null;
    }

    void connectDevice(MediaRouter router, CastDevice device) {
        // Only disconnect clears connecting; the connection work itself runs later on the service
        // task thread.
        connecting = true;
        CastConnectTask task = new CastConnectTask(this, router, device);
        service.runOnTaskThread(task);
    }

    public MediaRouteSelector getCastSelector() {
        initCastRouter();
        return castSelector;
    }

    private void initCastRouter() {
        // Needs service from attach. CALLBACK_FLAG_REQUEST_DISCOVERY makes the router scan
        // actively for remote-playback routes.
        if (router == null) {
            router = MediaRouter.getInstance(service.getApplicationContext());

            castSelector = new MediaRouteSelector.Builder()
                    .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();
            router.addCallback(castSelector, routeCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return player != null && player.isConnected();
    }

    public boolean isCastEnabled() {
        return EventBus.getDefault().getStickyEvent(BooleanEvent.class).getFlag();
    }

    private void addAvailabilityCallback() {
        if (localRouter == null) {
            localRouter = MediaRouter.getInstance(service.getApplicationContext());
            localSelector = new MediaRouteSelector.Builder()
                    .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build();
        }

        if (!callbackRegistered) {
            callbackRegistered = true;
            localRouter.addCallback(localSelector, availabilityCallback,
                    MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }
    }

    private void removeAvailabilityCallback() {
        if (callbackRegistered) {
            callbackRegistered = false;
            localRouter.removeCallback(availabilityCallback);
        }
    }

    /**
     * Does nothing until addAvailabilityCallback has built localRouter. Only a route that matches
     * the selector and is not the default route counts as available, and the flag is re-sent only
     * when that result changes.
     */
    final void checkRouteAvailability() {
        if (localRouter == null || localSelector == null)
            return;

        boolean available = localRouter.isRouteAvailable(localSelector,
                MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE | MediaRouter.AVAILABILITY_FLAG_REQUIRE_MATCH);
        if (available != routeAvailable) {
            routeAvailable = available;
            notifyAvailabilityChange();
        }
    }

    /**
     * Cast enabled with no route, or with a missing or false shuffle event, posts false. Cast
     * disabled with shuffle true and a route available posts true. Any other mix posts nothing.
     */
    private void notifyAvailabilityChange() {
        boolean castEnabled = EventBus.getDefault().getStickyEvent(BooleanEvent.class).getFlag();
        ShuffleEvent shuffle = ShuffleEvent.get();

        if (castEnabled && (!routeAvailable ||
                shuffle == null || !shuffle.isShuffle())) {
            BooleanEvent.post(false);
            Logger.debug(CastManager.class.getSimpleName(), "A cast device is no longer available");
        }
        else if (!castEnabled && shuffle != null && shuffle.isShuffle() && routeAvailable) {
            BooleanEvent.post(true);
            Logger.debug(CastManager.class.getSimpleName(), "A cast device is now available!");
        }
    }

    public double getVolume() {
        if (player != null)
            return player.getVolume();
        return 1.0;
    }

    public void setVolume(double vol) {
        if (player != null)
            player.setVolume(vol);
    }

    // route discovery only runs while both sticky events allow it
    private void syncDiscovery() {
        // An absent sticky event counts as false, so discovery stays off until both have been
        // posted with true flags.
        ShuffleEvent shuffle = EventBus.getDefault().getStickyEvent(ShuffleEvent.class);
        BooleanStateEvent castEnabled = EventBus.getDefault().getStickyEvent(BooleanStateEvent.class);

        if (castEnabled != null && shuffle != null && castEnabled.getFlag() && shuffle.isShuffle())
            addAvailabilityCallback();
        else
            removeAvailabilityCallback();
    }

    @SuppressWarnings({"unused", "unchecked"})
    public void onEvent(ShuffleEvent event) {
        if (!event.isShuffle())
            releaseRouter();

        notifyAvailabilityChange();
        syncDiscovery();
    }

    @SuppressWarnings({"unused", "unchecked"})
    public void onEvent(IndexedFlagEvent event) {
        // Unflagged events come from postStatus, and only 14, which CastSessionCallback posts when
        // the application disconnects, ends the session. Flagged events come from reportError:
        // -14, -13, -12 and -2 disconnect, while -21, a failed media load, only releases the
        // service player.
        if (!event.getFlag()) {
            if (event.getIndex() == 14)
                disconnect();
        } else {
            switch (event.getIndex()) {
                case -14:
                case -13:
                case -12:
                case -2:
                    disconnect();
                    break;

                case -21:
                    service.releasePlayer();
                    break;
            }
        }
    }

    @SuppressWarnings({"unused", "unchecked"})
    public void onEvent(BooleanStateEvent evt) {
        syncDiscovery();
    }

}
