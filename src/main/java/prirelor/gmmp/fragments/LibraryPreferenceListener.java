/*
 * Reacts to changes in library display preferences by choosing what to rebuild, based on the
 * fragment's current root and click stages. Depending on the key, it reloads the genre's artist
 * listing, rebuilds the fragment's view, or notifies the loader content URI. It reads and changes
 * state held on MusicLibraryFragment, such as rootView, rootStage, clickStage, presenter and
 * headerStack. Most keys only set a flag, so reset() runs once at the end.
 */
package prirelor.gmmp.fragments;

import android.content.SharedPreferences;

import prirelor.gmmp.loaders.MusicLibraryLoader;

class LibraryPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener{
    final MusicLibraryFragment fragment;

    LibraryPreferenceListener(MusicLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences, final String key) {
        // Until the fragment has a root view there is nothing to redraw, so preference changes are
        // ignored.
        if (this.fragment.rootView == null) {
            return;
        }

        boolean refresh = false;

        switch (key) {
            case "lib_artist_show_album_artists":
                // With a genre id other than -1, the listing is reloaded one stage below the root.
                // Scroll state is saved before the stages are cleared, and an empty header is
                // pushed for the new stage.
                if(this.fragment.presenter.getGenreId() != -1) {

                        this.fragment.saveScrollState(this.fragment.clickStage);
                        this.fragment.clearStages(true);
                        this.fragment.setClickStage(this.fragment.rootStage + 1);
                        this.fragment.createLoader(this.fragment.presenter.getGenreId(),
                                this.fragment.clickStage, false,
                                this.fragment.rootStage, this.fragment.presenter.getGenreId(),
                                -1, "");
                        this.fragment.headerStack.push("");
                } else if ((this.fragment.rootStage == 1 || this.fragment.rootStage == 0)) {
                    this.fragment.saveScrollState(this.fragment.clickStage);
                    this.fragment.reset();
                }
                break;

            case "lib_artist_all_songs_list_item":
                // In both root stages 0 and 1, only click stages of 2 or deeper are rebuilt.
                if (this.fragment.rootStage == 0) {
                    if (this.fragment.clickStage >= 2) {
                        refresh = true;
                    }
                } else if (this.fragment.rootStage == 1) {
                    if (this.fragment.clickStage >= 2) {
                        refresh = true;
                    }
                }
                break;

            case "lib_genre_all_songs_list_item":
            case "lib_genre_all_albums_list_item":
                // For example, rootStage 0 with clickStage 1 triggers a reset, but clickStage 0
                // does not.
                if (this.fragment.rootStage == 0 && this.fragment.clickStage >= 1) {
                    refresh = true;
                }
                break;

            case "lib_song_all_songs_list_item":
                if (this.fragment.clickStage == 3 && this.fragment.rootStage == 3) {
                    refresh = true;
                }
                break;

            case "lib_album_show_art":
                // At click stage 2, refresh() is used instead of a full reset; other stages fall
                // through to reset below.
                if ((this.fragment.clickStage == 2)) {
                    this.fragment.refresh();
                } else {
                    refresh = true;
                }
                break;
            case "lib_song_show_album_info":
            case "lib_genre_show_stats":
            case "lib_album_show_stats":
            case "lib_song_show_stats":
            case "lib_artist_show_stats":
                refresh = true;
                break;

            case "lib_genre_sort2":
            case "lib_album_all_sort2":
            case "lib_album_sort2":
            case "lib_artist_all_sort2":
            case "lib_artist_ignore_prefix":
            case "lib_artist_sort2":
            case "lib_genre_all_sort2":
            case "lib_song_all_sort2":
            case "lib_song_sort2":
                // Sort keys don't reset the fragment; observers registered for REFRESH_URI are
                // notified so they can reload.
                this.fragment.getActivity().getContentResolver()
                        .notifyChange(MusicLibraryLoader.REFRESH_URI, null);
                break;

        }

        if (refresh) {
            this.fragment.reset();
        }
    }

}
