/*
 * Builds and starts an ACTION_SEND intent for a track picked from a share dialog. Option 0 shares
 * a plain-text now-playing line with the artist and title; any other option shares the audio file
 * itself.
 */
package prirelor.gmmp.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import prirelor.gmmp.data.track.TrackItem;

import java.io.File;

class ShareTrackClickListener implements DialogInterface.OnClickListener {
    final NowPlayingFragment fragment;
    final TrackItem item;

    ShareTrackClickListener(NowPlayingFragment nowPlayingFragment, TrackItem trackItem) {
        this.fragment = nowPlayingFragment;
        this.item = trackItem;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        if (i == 0) {
            intent.putExtra("android.intent.extra.TEXT", String.format("#NowPlaying '%s - %s' on PrireLor Music Player", this.item.getArtist(), this.item.getTitle()));
            intent.setType("text/plain");
        } else {
            // From API 24, plain file URIs may not be handed to other apps, so the file is exposed
            // through the app's FileProvider authority; older versions use a file URI directly.
            if (Build.VERSION.SDK_INT >= 24) {
                intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this.fragment.getContext(), "prirelor.gmmp.classic", new File(this.item.getUri().toString())));
            } else {
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.item.getUri().toString())));
            }
            intent.setType("audio/*");
            // The read grant lets the receiving app read the shared URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // In both file branches, the path comes from the item's URI string.
        this.fragment.startActivity(intent);
    }
}
