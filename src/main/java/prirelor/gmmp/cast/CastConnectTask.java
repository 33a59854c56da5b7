package prirelor.gmmp.cast;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.SongEvent;

/* package */ class CastConnectTask implements Runnable {
    final CastManager owner;
    final MediaRouter router;
    final CastDevice device;

    /* package */ CastConnectTask(CastManager owner, MediaRouter router, CastDevice device) {
        this.owner = owner;
        this.router = router;
        this.device = device;
    }

    /**
     * Position and track are captured before releasePlayer, after which they can't be read. When
     * state is 0, source stays null and startPosition -1, and nothing restarts.
     */
    @Override
    public void run() {
        int state = SelectionEvent.currentSelection();
        TrackItem source = null;
        int startPosition = -1;

        // store track player was playing, if any
        if (state != 0) {
            startPosition = owner.service.getPlayerPosition();
            source = SongEvent.get();
        }

        // release local player
        owner.service.releasePlayer();

        // setup cast
        CastPlayerSetupTask setup = new CastPlayerSetupTask(this);
        // Setup is queued on the service. replaceCurrentTrack below then targets the player it
        // attaches, and state 2 also steps back one track.
        owner.service.runOnTaskThread(setup);

        // start playing
        if (state != 0) {
            owner.service.replaceCurrentTrack(source, startPosition);
            if (state == 2)
                owner.service.playPreviousTrack();
        }
    }

}
