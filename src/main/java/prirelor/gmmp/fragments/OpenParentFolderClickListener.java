/*
 * Dialog click handler that deletes the folder containing the current song, which it reads from
 * SongEvent when clicked.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.SongEvent;

import java.io.File;

class OpenParentFolderClickListener implements DialogInterface.OnClickListener {
    final NowPlayingFragment fragment;

    OpenParentFolderClickListener(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TrackItem trackItem = SongEvent.get();
        if (trackItem == null) {
            return;
        }
        if (trackItem.getUri() != null) {
            // The path is the item's string form, and its parent directory goes to deleteFile
            // rather than the file itself; nothing happens without a current song or URI.
            this.fragment.deleteFile(new File(trackItem.toString()).getParentFile());
        }
    }
}
