/*
 * Receives the result of the load call made in play. When status.c() is true, it posts status 21.
 * Otherwise it reports -21 with status.d() as extra data, which CastManager answers by releasing
 * the service player without disconnecting.
 */
package prirelor.gmmp.cast;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import prirelor.gmmp.util.Logger;

class MediaLoadCallback implements ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
    final CastPlayer owner;

    MediaLoadCallback(CastPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
        Status status = result.getStatus();
        if (status.c()) {
            Logger.debug(CastManager.class.getSimpleName(), "Media loaded successfully");
            owner.postStatus(21);
        } else {
            Logger.debug(CastManager.class.getSimpleName(), "Media failed to load");
            owner.reportError(-21, status.d());
        }
    }

}
