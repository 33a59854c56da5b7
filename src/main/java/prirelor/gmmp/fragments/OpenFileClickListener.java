/*
 * Dialog click handler that deletes the current song's file, which it takes from SongEvent at
 * click time rather than when the dialog was built.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.SongEvent;

import java.io.File;

class OpenFileClickListener implements DialogInterface.OnClickListener {
    final NowPlayingFragment fragment;

    OpenFileClickListener(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TrackItem trackItem = SongEvent.get();
        if (trackItem == null) {
            return;
        }
        // Tracks without a URI are skipped; the file path comes from the item's string form.
        if (trackItem.getUri() != null) {
            this.fragment.deleteFile(new File(trackItem.toString()));
        }
    }
}
