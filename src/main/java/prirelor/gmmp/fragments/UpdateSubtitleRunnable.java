/*
 * Asks the fragment to wait for a track, builds an "artist - title" subtitle for it, and posts the
 * text to a TextView through SetTextRunnable. The text is empty when no track or URI comes back,
 * and exceptions are logged without touching the view.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.widget.TextView;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.util.Logger;

class UpdateSubtitleRunnable implements Runnable {
    final Activity activity;
    final TrackItem item;
    final NowPlayingFragment fragment;
    final MusicService service;
    final TextView v;

    UpdateSubtitleRunnable(NowPlayingFragment nowPlayingFragment, TrackItem trackItem, MusicService musicService, TextView textView, Activity activity) {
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
            } else if (waitForTrack.getClass() == UriTrack.class) {
                Tag tag = new Tag(waitForTrack.toString());
                str = tag.getArtist() + " - " + tag.getTrackName();
            } else {
                CueTrack cueTrack = (CueTrack) waitForTrack;
                str = cueTrack.getArtist() + " - " + cueTrack.getTitle();
            }
            // A null activity drops the update silently.
            if (this.activity != null) {
                this.activity.runOnUiThread(new SetTextRunnable(this, str));
            }
        } catch (Exception e) {
            Logger.logException("NowPlayingFragment", e);
        }
    }
}
