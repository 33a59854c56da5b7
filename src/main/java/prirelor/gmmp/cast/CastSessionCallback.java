/*
 * Cast listener for CastPlayer's session. An application disconnect posts status 14, which
 * CastManager answers with disconnect.
 */
package prirelor.gmmp.cast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;

class CastSessionCallback extends Cast.Listener {
    final CastPlayer owner;

    CastSessionCallback(CastPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
        owner.postStatus(14);
    }

    @Override
    public void a() {
        // Skipped while not connected or while launchApp awaits its result; otherwise, metadata
        // whose a() differs from the launched id reports -14.
        if (!owner.isConnected() || owner.launching) return;

        // another receiver application now runs on the device
        ApplicationMetadata metadata = Cast.CastApi.b(owner.apiClient);
        if (metadata != null && !metadata.a().equals("CC1AD845"))
            owner.reportError(-14, 0);
    }

    @Override
    public void b() {
    }

}
