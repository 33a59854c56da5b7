/*
 * Handles the result of CastPlayer.launchApp. When status.c() is true, it posts status 12, stores
 * result.a() as appId, attaches the media channels and sends the request from
 * remoteMediaPlayer.d(apiClient), which StatusRequestCallback then handles. Otherwise it reports
 * -12, and CastManager's handler answers -12 with disconnect.
 */
package prirelor.gmmp.cast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import prirelor.gmmp.util.Logger;

class AppLaunchCallback implements ResultCallback<Cast.ApplicationConnectionResult> {
    final CastPlayer owner;

    AppLaunchCallback(CastPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Cast.ApplicationConnectionResult result) {
        // Cleared first, so CastSessionCallback.a() stops skipping its check once launching has
        // ended, whatever the outcome.
        owner.launching = false;
        Status status = result.getStatus();

        if (status.c()) {
            owner.postStatus(12);
            // appId must be set before the status request completes, because StatusRequestCallback
            // then posts 13, which replays a deferred play() that returns early while appId is
            // null.
            owner.appId = result.a();

            owner.attachChannels();

            PendingResult<RemoteMediaPlayer.MediaChannelResult> statusResult =
                    owner.remoteMediaPlayer.d(owner.apiClient);
            statusResult.setResultCallback(new StatusRequestCallback(this));
        } else {
            Logger.error(CastManager.class.getSimpleName(), "failed to start application");
            owner.reportError(-12, 0);
        }
    }

}
