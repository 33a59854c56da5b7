/*
 * Keeps CastPlayer.playerState in step with receiver status and detects the end of a track. When
 * b() equals PLAYER_STATE_IDLE and c() equals IDLE_REASON_FINISHED, it releases the engine stream
 * and calls the completion listener with audioPlayer.
 */
package prirelor.gmmp.cast;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

class MediaStatusCallback implements RemoteMediaPlayer.OnStatusUpdatedListener {
    final CastPlayer owner;

    MediaStatusCallback(CastPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void onStatusUpdated() {
        MediaStatus mediaStatus = owner.remoteMediaPlayer.c();
        if (mediaStatus != null)
            owner.playerState = mediaStatus.b();

        // media playback finished
        if (mediaStatus != null &&
                mediaStatus.b() == MediaStatus.PLAYER_STATE_IDLE &&
                mediaStatus.c() == MediaStatus.IDLE_REASON_FINISHED) {
            // Repeated finished updates fire the listener only once; any other status resets the
            // latch so the next track can complete.
            if (!owner.playbackFinished) {
                owner.playbackFinished = true;
                if (owner.pendingCallback != null)
                    owner.pendingCallback.release();
                owner.pendingCallback = null;

                if (owner.playbackCompleteListener != null)
                    owner.playbackCompleteListener.onPlaybackComplete(owner.audioPlayer);
            }
        } else
            owner.playbackFinished = false;
    }

}
