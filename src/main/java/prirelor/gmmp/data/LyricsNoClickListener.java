/*
 * Handles the No button of the lyrics search dialog and starts no search.
 */
package prirelor.gmmp.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;

class LyricsNoClickListener implements DialogInterface.OnClickListener {
    final LyricsManager outer;
    final CheckBox checkBox;
    final Activity activity;

    LyricsNoClickListener(LyricsManager outer, CheckBox checkBox, Activity activity) {
        this.outer = outer;
        this.checkBox = checkBox;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A ticked box stores "don't ask" together with "don't search", so later prompts show the
        // not-found toast at once. An unticked box stores nothing, and the dialog appears again
        // next time.
        if (checkBox.isChecked()) {
            LyricsManager.putPreference(activity, "pref_lyrics_search_ask", false);
            LyricsManager.putPreference(activity, "pref_lyrics_search_choice", false);
        }
    }
}
