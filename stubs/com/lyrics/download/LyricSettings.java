/*
 * Stand-in for the download helper of an outside lyrics app (com.lyrics.download.LyricSettings),
 * which cannot be had here: it opens the store's search for a lyrics app, on Amazon's store or
 * on Google Play.
 */
package com.lyrics.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class LyricSettings {
    public static void openRecommendedDownload(Activity activity, boolean amazon) {
        Uri uri = Uri.parse(amazon ? "amzn://apps/android?s=lyrics" : "market://search?q=lyrics");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No store app on the device: nothing to open.
        }
    }
}
