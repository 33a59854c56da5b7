/*
 * Logs a MediaPlayer error and cleans up whichever of the manager's two players raised it. Errors
 * from any other player are only logged.
 */
package prirelor.gmmp.core;

import android.media.MediaPlayer;

import prirelor.gmmp.util.Logger;

class MediaErrorTask implements Runnable {
    final MediaErrorListener listener;
    final int what;
    final int extra;
    final MediaPlayer player;

    MediaErrorTask(MediaErrorListener listener, int nReason, int nExtra, MediaPlayer mediaPlayer) {
        this.listener = listener;
        this.what = nReason;
        this.extra = nExtra;
        this.player = mediaPlayer;
    }

    @Override
    public void run() {
        // The reason codes follow Android's MediaPlayer constants, as the log text names them: 1
        // is MEDIA_ERROR_UNKNOWN and 100 is MEDIA_ERROR_SERVER_DIED.
        if (this.what == 1) {
            Logger.e("PlayerManager", "MediaPlayer error: Reason=MEDIA_ERROR_UNKNOWN, Extra=" + this.extra);
        } else if (this.what == 100) {
            Logger.e("PlayerManager", "MediaPlayer error: Reason=MEDIA_ERROR_SERVER_DIED, Extra=" + this.extra);
        } else {
            Logger.e("PlayerManager", "MediaPlayer error: Reason=UNKNOWN, Extra=" + this.extra);
        }

        // For the current player, prepared is cleared and the player reset. initialized is true
        // only while errorListener.onError runs, and any exception from it is logged, so the flag
        // is still set back to false.
        if (this.player == this.listener.manager.mediaPlayer) {
            this.listener.manager.prepared = false;
            this.listener.manager.mediaPlayer.reset();
            this.listener.manager.initialized = true;

            try {
                if (this.listener.manager.errorListener != null) {
                    this.listener.manager.errorListener.onError();
                }
            } catch (Exception ex) {
                Logger.logException("PlayerManager", ex);
            }

            this.listener.manager.initialized = false;
        } else if (this.player == this.listener.manager.nextMediaPlayer) {
            this.listener.manager.nextMediaPlayer.release();
            this.listener.manager.nextMediaPlayer = null;
            this.listener.manager.nextPrepared = false;
        }
    }
}
