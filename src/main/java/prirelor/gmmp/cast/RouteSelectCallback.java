/*
 * Selection listener on CastManager's cast router. It reads a CastDevice from the selected route's
 * extras and starts a connection; unselecting clears the device id and disconnects.
 */
package prirelor.gmmp.cast;

import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;

import com.google.android.gms.cast.CastDevice;

import prirelor.gmmp.util.Logger;

/* package */ class RouteSelectCallback extends MediaRouter.Callback {
    final CastManager owner;

    /* package */ RouteSelectCallback(CastManager owner) {
        this.owner = owner;
    }

    @Override
    public void onRouteSelected(MediaRouter router, RouteInfo info) {
        CastDevice device = CastDevice.getFromBundle(info.getExtras());

        // Routes without cast device extras are ignored, so selecting a non-cast route starts
        // nothing.
        if (device == null) {
            Logger.error(CastManager.class.getSimpleName(), "CastDevice is null.  Ignoring request");
            return;
        }

        String id = device.a();
        // The first selection always connects, since connectedDeviceId starts null. Selecting the
        // same device twice connects once, and the second call is ignored until disconnect or
        // unselection clears the id.
        if (!id.equals(owner.connectedDeviceId)) {
            owner.connectedDeviceId = id;
            owner.connectDevice(router, device);
        } else
            Logger.info(CastManager.class.getSimpleName(), "CastDevice already selected. Ignoring request");
    }

    @Override
    public void onRouteUnselected(MediaRouter router, RouteInfo info) {
        owner.connectedDeviceId = null;
        owner.disconnect();
    }

}
