/*
 * Stand-in for android.support.v7.media.MediaRouter of the support media router
 * (com.android.support:mediarouter-v7, not served here). It knows two routes: the phone's own
 * speaker (the default route) and one remote-playback route for the stand-in Chromecast
 * (com.google.android.gms.cast.StandInChromecast), whose extras carry its CastDevice. Discovery
 * reports the cast route to callbacks that ask for it; selecting a route unselects the previous
 * one. Callbacks run on the main thread, as the real router calls them.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.StandInChromecast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    public static final int AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE = 1;
    public static final int AVAILABILITY_FLAG_REQUIRE_MATCH = 2;

    private static MediaRouter instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RouteInfo defaultRoute;
    private final RouteInfo castRoute;
    private RouteInfo selectedRoute;
    private final List<Object[]> callbacks = new ArrayList<>();

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, "Phone", new Bundle(),
                Collections.<String>emptyList());
        Bundle extras = new Bundle();
        StandInChromecast.get().getDevice().putInBundle(extras);
        castRoute = new RouteInfo(this, StandInChromecast.get().getDevice().getFriendlyName(), extras,
                Collections.singletonList(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK));
        selectedRoute = defaultRoute;
    }

    /**
     * Any thread may call this and the context goes unused; the support library throws on a null
     * context or on a call off the main thread.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null)
            instance = new MediaRouter();
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        List<RouteInfo> routes = new ArrayList<>();
        routes.add(defaultRoute);
        if (StandInChromecast.get().isOnline())
            routes.add(castRoute);
        return routes;
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public void addCallback(MediaRouteSelector selector, final Callback callback, int flags) {
        synchronized (callbacks) {
            // A callback added again has its selector replaced, where the support library widens
            // it to cover both; flags are not stored.
            for (Object[] entry : callbacks) {
                if (entry[1] == callback) {
                    entry[0] = selector;
                    return;
                }
            }
            callbacks.add(new Object[]{selector, callback});
        }
        if ((flags & CALLBACK_FLAG_REQUEST_DISCOVERY) != 0
                && StandInChromecast.get().isOnline() && castRoute.matchesSelector(selector)) {
            // Reporting the cast route to the new callback as it is added goes beyond the support
            // library, which calls onRouteAdded only when a route appears.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered(callback))
                        callback.onRouteAdded(MediaRouter.this, castRoute);
                }
            });
        }
    }

    public void removeCallback(Callback callback) {
        synchronized (callbacks) {
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i)[1] == callback)
                    callbacks.remove(i);
            }
        }
    }

    private boolean isRegistered(Callback callback) {
        synchronized (callbacks) {
            for (Object[] entry : callbacks) {
                if (entry[1] == callback)
                    return true;
            }
        }
        return false;
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo route : getRoutes()) {
            if ((flags & AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE) != 0 && route == defaultRoute)
                continue;
            if (route.matchesSelector(selector))
                return true;
        }
        return false;
    }

    public void selectRoute(final RouteInfo route) {
        final RouteInfo previous = selectedRoute;
        // A null route is ignored, unlike the support library, which throws
        // IllegalArgumentException.
        if (route == null || previous == route)
            return;
        selectedRoute = route;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Object[] entry : snapshot()) {
                    if (previous.matchesSelector((MediaRouteSelector) entry[0]))
                        ((Callback) entry[1]).onRouteUnselected(MediaRouter.this, previous);
                }
                for (Object[] entry : snapshot()) {
                    if (route.matchesSelector((MediaRouteSelector) entry[0]))
                        ((Callback) entry[1]).onRouteSelected(MediaRouter.this, route);
                }
            }
        });
    }

    private List<Object[]> snapshot() {
        synchronized (callbacks) {
            return new ArrayList<>(callbacks);
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        private final MediaRouter router;
        private final String name;
        private final Bundle extras;
        private final List<String> categories;

        RouteInfo(MediaRouter router, String name, Bundle extras, List<String> categories) {
            this.router = router;
            this.name = name;
            this.extras = extras;
            this.categories = categories;
        }

        public String getName() {
            return name;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            // A null selector matches nothing; the support library throws IllegalArgumentException
            // instead.
            return selector != null && selector.matches(categories);
        }

        public void select() {
            router.selectRoute(this);
        }
    }
}
