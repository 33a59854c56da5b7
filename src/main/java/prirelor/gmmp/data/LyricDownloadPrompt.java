/*
 * Builds and shows a themed dialog when run. Cancel carries no listener, while the positive and
 * neutral buttons hand off to RecommendedClickListener and MusixmatchClickListener, which read the
 * activity field held here.
 */
package prirelor.gmmp.data;

import android.app.Activity;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemedDialog;

// Runnable class that launches a dialog asking the user which app to download for lyrics
final class LyricDownloadPrompt implements Runnable {
    /**
     * Package-visible so both click listeners can reach the activity through their owner
     * reference.
     */
    final Activity activity;

    LyricDownloadPrompt(Activity activity) 
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        final ThemedDialog d = new ThemedDialog(activity);
        d.setTitle(activity.getString(R.string.download));
        d.setMessage(activity.getString(R.string.download_lyric_app_message));

        d.setNegativeButton(R.string.cancel, null);

        d.setPositiveButton(R.string.recommended, new RecommendedClickListener(this));

        d.setNeutralButton(R.string.musixmatch, new MusixmatchClickListener(this));

        d.show();        
    }
}
