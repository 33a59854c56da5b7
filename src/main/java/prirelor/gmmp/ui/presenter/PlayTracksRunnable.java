/*
 * Runs on the UI thread with the full track list from LoadTracksRunnable and applies the user's
 * on-select preference to it. The list is either played as a queue or passed to enqueueTracks or
 * enqueueList. Which preference key is read depends on the current selection state, and a missing
 * music service is only logged.
 */
package prirelor.gmmp.ui.presenter;

import android.widget.Toast;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;

import java.util.ArrayList;

class PlayTracksRunnable implements Runnable {
    final LoadTracksRunnable parent;
    final ArrayList tracks;

    PlayTracksRunnable(LoadTracksRunnable loadTracksRunnable, ArrayList arrayList) {
        parent = loadTracksRunnable;
        tracks = arrayList;
    }

    @Override
    public void run() {
        MusicService service = parent.presenter.getMusicService();

        if (service != null) {
            String action = null;
            // Selection state 2 reads a separate preference key. Both keys default to "1", so an
            // unset preference plays the list.
            if (SelectionEvent.currentSelection() == 2) {
                action = PreferenceUtil.getString(service, "lib_song_onselect_playing", "1");
            } else {
                action = PreferenceUtil.getString(service, "lib_song_onselect", "1");
            }

            switch (action) {
                case "1":
                    // This uses the same service call that PlaylistsPresenter.playSelection uses
                    // for play; "2" and "3" below match its playNextSelection and
                    // enqueueSelection.
                    service.addToQueue(tracks);

                    Toast.makeText(parent.presenter.getActivity().getApplicationContext(),
                            String.format(parent.presenter.getString(R.string.playing_toast), parent.presenter.getString(R.string.all_songs)),
                            Toast.LENGTH_SHORT).show();

                    // Only the play action can jump to the now-playing screen; the other two
                    // actions leave the current view as it is.
                    if (PreferenceUtil.getBoolean(parent.presenter.getActivity(), "lib_return_to_now_playing", false)) {
                        ViewUtil.showNowPlayingIfMatches(parent.presenter.getActivity(), NowPlayingFragment.class);
                    }
                    break;

                case "2":
                    service.enqueueTracks(tracks);
                    break;

                case "3":
                    service.enqueueList(tracks);
                    break;
                // Any stored value other than "1", "2" or "3" leaves the queue untouched.
                default:
                    Logger.warn("LibraryPresenter", "Invalid preference for SONG_ONSELECT, doing nothing");
                    break;
            }
        } else {
            Logger.error("LibraryPresenter", "MusicService not found");
        }
    }
}
