/*
 * Reads a track's tags and file details off the UI thread and posts them to the fragment through
 * UpdateTrackInfoRunnable. It then either queues an album art load or refreshes the art, depending
 * on a preference.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;

class LoadTrackInfoRunnable implements Runnable {
    final Activity activity;
    final TrackItem item;
    final NowPlayingFragment fragment;

    LoadTrackInfoRunnable(NowPlayingFragment nowPlayingFragment, TrackItem trackItem, Activity activity) {
        this.fragment = nowPlayingFragment;
        this.item = trackItem;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public void run() {
        Tag tag = new Tag(this.item.toString());
        String artist = tag.getArtist();
        String album = tag.getAlbum();
        File file = new File(this.item.toString());
        String name = file.getName();
        String details = FileUtils.getFileDetails(file);
        this.activity.runOnUiThread(new UpdateTrackInfoRunnable(this, tag, name, details));
        // With album art enabled, which is the default, loading is queued on the secondary art
        // loader and skipped entirely if that loader is null. With it disabled, the fragment
        // refreshes its art instead.
        if (PreferenceUtil.getBoolean(this.activity, "np_show_albumart", true)) {
            ShowAlbumArtRunnable showAlbumArtRunnable = new ShowAlbumArtRunnable(this, artist, album);
            if (this.fragment.artLoaderSecondary != null) {
                this.fragment.artLoaderSecondary.addTask(showAlbumArtRunnable);
                return;
            }
            return;
        }
        this.fragment.refreshAlbumArt();
    }
}
