/*
 * Genre view of the music library, reporting library type 4000 and root stage 0. Besides the base
 * intent handling, a navigation event intent carrying a genre_id opens that genre one stage below
 * the root.
 */
package prirelor.gmmp.fragments;

import android.content.Intent;
import android.os.Bundle;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.PreferenceUtil;

public class GenreFragment extends MusicLibraryFragment {
    @Override
    protected int getLibraryType() {
        return 4000;
    }

    @Override
    protected int getRootStage() {
        return 0;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The base state is saved only when applySavedState(bundle) returns true.
        if (applySavedState(bundle)) {
            super.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        String action = intent.getAction();
        if (action != null && action.equals("prirelor.gmmp.events.NavigationEvent")) {
            openGenre(intent);
        }
    }

    private void openGenre(Intent intent) {
        long longExtra = intent.getLongExtra("genre_id", -1);
        // The presenter gets the id even when it is -1, the value used when the extra is absent.
        this.presenter.setGenreId(longExtra);
        if (longExtra != -1) {
            // If a different stage is showing, stages are cleared first; the genre then loads at
            // root + 1, an empty header is pushed, and skipRestore is set.
            if (this.rootStage != this.clickStage) {
                clearStages(true);
            }
            this.clickStage = this.rootStage + 1;
            createLoader(longExtra, this.clickStage, false, this.rootStage, longExtra, -1, "");
            this.headerStack.push("");
            this.skipRestore = true;
        }
    }

    @Override
    public String getTitle() {
        return PreferenceUtil.getString(getActivity(), "ui_quicknav_name_3", getString(R.string.genre));
    }
}
