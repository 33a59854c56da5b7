/*
 * Handles the status request AppLaunchCallback sends after launch. When status.c() is false, it
 * reports -13, which cancels a deferred play and makes CastManager disconnect. Otherwise it posts
 * 13, which runs a play() that was deferred until the application was ready.
 */
package prirelor.gmmp.cast;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import prirelor.gmmp.util.Logger;

class StatusRequestCallback implements ResultCallback<RemoteMediaPlayer.MediaChannelResult> {
    final AppLaunchCallback launchCallback;

    StatusRequestCallback(AppLaunchCallback launchCallback) {
        this.launchCallback = launchCallback;
    }

    @Override
    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
        Status statusResult = result.getStatus();

        if (!statusResult.c()) {
            Logger.error(CastManager.class.getSimpleName(), "Failed to request status.");
            launchCallback.owner.reportError(-13, 0);
        }
        else
            launchCallback.owner.postStatus(13);
    }

}
