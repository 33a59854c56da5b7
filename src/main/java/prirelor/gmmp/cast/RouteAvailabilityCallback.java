/*
 * Availability listener on CastManager's localRouter. Removals and changes always re-run
 * checkRouteAvailability, and additions do so only when the added route is not the default route.
 */
package prirelor.gmmp.cast;

import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;

/* package */ class RouteAvailabilityCallback extends MediaRouter.Callback {
    final CastManager owner;

    RouteAvailabilityCallback(CastManager owner) {
        this.owner = owner;
    }

    @Override
    public void onRouteAdded(MediaRouter router, RouteInfo info) {
        // if is not the default route
        if (!router.getDefaultRoute().equals(info))
            owner.checkRouteAvailability();
    }

    @Override
    public void onRouteRemoved(MediaRouter router, RouteInfo info) {
        owner.checkRouteAvailability();
    }

    @Override
    public void onRouteChanged(MediaRouter router, RouteInfo info) {
        owner.checkRouteAvailability();
    }

}
