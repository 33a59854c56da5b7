/*
 * Dialog click handler that calls the fragment's startJumpToPlaying with the clicked option's
 * index and the track captured when the dialog was built.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import prirelor.gmmp.data.track.TrackItem;

class PlaylistOptionClickListener implements DialogInterface.OnClickListener {
    final NowPlayingFragment fragment;
    final TrackItem item;

    PlaylistOptionClickListener(NowPlayingFragment nowPlayingFragment, TrackItem trackItem) {
        this.fragment = nowPlayingFragment;
        this.item = trackItem;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.startJumpToPlaying(this.item, i);
    }
}
