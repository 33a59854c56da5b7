/*
 * Listener that attachChannels passes to remoteMediaPlayer.a(); its a() callback has an empty
 * body.
 */
package prirelor.gmmp.cast;

import com.google.android.gms.cast.r;

class StatusUpdateCallback implements r {
    final CastPlayer owner;

    StatusUpdateCallback(CastPlayer owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
    }

}
