/*
 * Neutral-button handler for the lyric download dialog: opens the store page for a fixed package
 * name, using the activity held by its owning prompt.
 */
package prirelor.gmmp.data;

import android.content.DialogInterface;

import prirelor.gmmp.util.DeviceUtils;

class MusixmatchClickListener implements DialogInterface.OnClickListener {
    final LyricDownloadPrompt owner;

    MusixmatchClickListener(LyricDownloadPrompt b) 
    {
        this.owner = b;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceUtils.openMarketPage(owner.activity, "com.musixmatch.android.lyrify");
    }
}
