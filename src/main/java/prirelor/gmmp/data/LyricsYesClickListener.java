/*
 * Handles the Yes button of the lyrics search dialog.
 */
package prirelor.gmmp.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;

class LyricsYesClickListener implements DialogInterface.OnClickListener {
    final LyricsManager outer;
    final CheckBox checkBox;
    final Activity activity;
    final long trackId;
    final File file;
    final boolean nowPlaying;

    LyricsYesClickListener(LyricsManager outer, CheckBox checkBox, Activity activity, long trackId, File file, boolean nowPlaying) {
        this.outer = outer;
        this.checkBox = checkBox;
        this.activity = activity;
        this.trackId = trackId;
        this.file = file;
        this.nowPlaying = nowPlaying;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A ticked box stores "don't ask" with "search", so later prompts skip the dialog and
        // search directly. The search below runs whether or not the box is ticked.
        if (checkBox.isChecked()) {
            LyricsManager.putPreference(activity, "pref_lyrics_search_ask", false);
            LyricsManager.putPreference(activity, "pref_lyrics_search_choice", true);
        }

        // Search for the lyrics
        outer.searchLyricsWithProgress(activity, trackId, file, nowPlaying);
    }
}
