/*
 * Applies changes to the four Scrobbler preferences by rewriting the matching package-private
 * field, with the same defaults as the Scrobbler constructor; any other key is ignored. A change
 * affects only tasks queued afterwards, since each notify method copies the flags when it queues.
 */
package prirelor.gmmp.core;

import android.content.SharedPreferences;

import prirelor.gmmp.util.Logger;

class ScrobblerPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final Scrobbler scrobbler;

    ScrobblerPreferenceListener(Scrobbler scrobbler) {
        this.scrobbler = scrobbler;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "gen_scrobble_simplelastfm2":
                scrobbler.scrobbleSimpleLastfm = sharedPreferences.getBoolean(
                        "gen_scrobble_simplelastfm2", false);
                Logger.info("Scrobbler", "Simple Last.FM Scrobbler support = "
                        + scrobbler.scrobbleSimpleLastfm);
                break;
            case "gen_scrobble_scrobbledroid":
                scrobbler.scrobbleScrobbleDroid = sharedPreferences.getBoolean(
                        "gen_scrobble_scrobbledroid", false);
                Logger.info("Scrobbler", "Scrobble Droid support = "
                        + scrobbler.scrobbleScrobbleDroid);
                break;
            case "gen_scrobble_tasker":
                scrobbler.scrobbleTasker = sharedPreferences.getBoolean("gen_scrobble_tasker", false);
                Logger.info("Scrobbler", "Tasker support = "
                        + scrobbler.scrobbleTasker);

                // Only switching the flag on sends at once: the cached artist, album, title, track
                // number and playState go out through sendTaskerIntent, so those variables are
                // filled without waiting for the next track. Switching it off sends nothing.
                if (scrobbler.scrobbleTasker)
                    scrobbler.sendTaskerIntent(scrobbler.artist, scrobbler.album, scrobbler.track,
                            scrobbler.trackNumber, scrobbler.playState);
                break;
            case "gen_broadcast_metadata":
                scrobbler.broadcastMetadata = sharedPreferences.getBoolean("gen_broadcast_metadata", true);
                break;
        }
    }
}
