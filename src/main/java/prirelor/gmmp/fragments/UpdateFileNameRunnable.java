/*
 * Asks the fragment to wait for a track, then posts that track's file name to a TextView through
 * SetFileNameRunnable. The name is empty when no track or URI comes back.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.widget.TextView;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;

import java.io.File;

class UpdateFileNameRunnable implements Runnable {
    final Activity activity;
    final TrackItem item;
    final NowPlayingFragment fragment;
    final MusicService service;
    final TextView v;

    UpdateFileNameRunnable(NowPlayingFragment nowPlayingFragment, TrackItem trackItem, MusicService musicService, TextView textView, Activity activity) {
        this.fragment = nowPlayingFragment;
        this.item = trackItem;
        this.service = musicService;
        this.v = textView;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        String str;
        try {
            TrackItem waitForTrack = this.fragment.waitForTrack(this.item, this.service, this.v);
            if (waitForTrack == null || waitForTrack.getUri() == null) {
                str = "";
            } else {
                // Only the last path segment of the URI string is shown.
                str = new File(waitForTrack.getUri().toString()).getName();
            }
            this.activity.runOnUiThread(new SetFileNameRunnable(this, str));
        } catch (Exception e) {
            Logger.logException("NowPlayingFragment", e);
        }
    }
}
