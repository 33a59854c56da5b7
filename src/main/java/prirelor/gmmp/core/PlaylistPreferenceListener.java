/*
 * Keeps Playlist.shuffleNoRepeats in step with the "gen_shuffle_no_repeats" preference, using the
 * same default of true as Playlist's constructor, and on each change resets the no-repeat shuffle
 * state with the current track marked played.
 */
package prirelor.gmmp.core;

import android.content.SharedPreferences;

class PlaylistPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final Playlist playlist;

    PlaylistPreferenceListener(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "gen_shuffle_no_repeats":
                playlist.shuffleNoRepeats = sharedPreferences.getBoolean("gen_shuffle_no_repeats", true);
                playlist.resetShuffleState(true);
                break;
        }
    }
}
