/*
 * Library screen rooted at the artist level that can also open straight onto one artist's or album
 * artist's songs from a navigation intent. While that intent is held, filtering and child lists
 * use the id stored in the presenter's album id slot, and the album-artist flag decides which
 * query runs. Intent presence and the flag go into saved state.
 */
package prirelor.gmmp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.util.PreferenceUtil;

import java.util.ArrayList;

public class ViewArtistFragment extends MusicLibraryFragment {
    private Intent artistIntent;
    private boolean albumArtistIntent;

    @Override
    public void onActivityCreated(Bundle bundle) {
        this.albumArtistIntent = false;
        super.onActivityCreated(bundle);
    }

    @Override
    protected int getRootStage() {
        return 1;
    }

    @Override
    protected int getLibraryType() {
        return 2000;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is Back. At stage 2, one level below the root, the intent is forgotten so
        // that later filters and child lists take the base path.
        if (i == 4 && this.clickStage == 2) {
            this.artistIntent = null;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String action = intent.getAction();
        if (action == null || !action.equals("prirelor.gmmp.events.NavigationEvent")) {
            return;
        }
        handleNavigationIntent(intent);
    }

    private void handleNavigationIntent(Intent intent) {
        long j;
        boolean z = false;
        // artist_id wins when both extras are present. Otherwise albumartist_id is used, and the
        // album-artist flag is set even if that extra is missing too.
        this.albumArtistIntent = false;
        long longExtra = intent.getLongExtra("artist_id", -1);
        if (longExtra != -1) {
            j = longExtra;
        } else {
            j = intent.getLongExtra("albumartist_id", -1);
            z = true;
            this.albumArtistIntent = true;
        }
        this.presenter.setAlbumId(j);
        // With no usable id (-1), the presenter's id is still overwritten, but no loader starts
        // and the intent is not kept.
        if (j != -1) {
            // Any deeper stages are cleared first. The list then jumps one stage below the root,
            // for example from root 1 to stage 2, and an empty header is pushed for that stage.
            if (this.rootStage != this.clickStage) {
                clearStages(true);
            }
            this.clickStage = this.rootStage + 1;
            createLoader(j, this.clickStage, z, this.rootStage, -1L, j, "");
            this.headerStack.push("");
            this.artistIntent = intent;
            this.skipRestore = true;
        }
    }

    @Override
    protected void restoreState(Bundle bundle) {
        // The rebuilt Intent only marks that an intent was present, so the overrides below take
        // their id from the presenter.
        if (!this.skipRestore && bundle.getBoolean("from_view_artist_intent")) {
            this.albumArtistIntent = bundle.getBoolean("is_album_artist_intent");
            this.artistIntent = new Intent();
            if (this.albumArtistIntent) {
                this.artistIntent.putExtra("artist_id", true);
            } else {
                this.artistIntent.putExtra("albumartist_id", false);
            }
        }
        super.restoreState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (applySavedState(bundle)) {
            super.onSaveInstanceState(bundle);
            bundle.putBoolean("from_view_artist_intent", this.artistIntent != null);
            bundle.putBoolean("is_album_artist_intent", this.albumArtistIntent);
        }
    }

    @Override
    public void setFilter(String str) {
        // Filtering an intent-opened list reloads the current stage with the filter text and keeps
        // the presenter's genre and album id; otherwise the base filter applies.
        if (this.rootStage != 1 || this.artistIntent == null) {
            super.setFilter(str);
        } else {
            createLoader(-1L, this.clickStage, this.albumArtistIntent, this.rootStage, this.presenter.getGenreId(), this.presenter.getAlbumId(), str);
        }
    }

    @Override
    public String getTitle() {
        return PreferenceUtil.getString(getActivity(), "ui_quicknav_name_1", getString(R.string.artist));
    }

    @Override
    public boolean isShowingAlbumArtists() {
        if (this.artistIntent != null) {
            return this.albumArtistIntent;
        }
        return super.isShowingAlbumArtists();
    }

    @Override
    public ArrayList getChildItems(long j) {
        if (this.rootStage != 1 || this.artistIntent == null) {
            return super.getChildItems(j);
        }
        return this.albumArtistIntent ? DataManager.getInstance().getDatabase().getSongs(getActivity(), TrackQuery.byAlbumArtist(getActivity(), this.presenter.getAlbumId())) : DataManager.getInstance().getDatabase().getSongs(getActivity(), TrackQuery.byArtist(getActivity(), this.presenter.getAlbumId()));
    }
}
