/*
 * Holds the presenter, the raw ArrayList of tracks and the name until the dialog button is
 * pressed, then passes all three on unchanged.
 */
package prirelor.gmmp.ui.presenter;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Confirm button of the search's multi-select delete dialog.
 */
class SearchDeleteConfirmListener implements DialogInterface.OnClickListener {
    final SearchPresenter presenter;
    final ArrayList tracks;
    final String name;

    SearchDeleteConfirmListener(SearchPresenter presenter, ArrayList tracks, String name) {
        this.presenter = presenter;
        this.tracks = tracks;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is not checked, so any button this listener is set on starts the
        // delete.
        presenter.deleteTracks(tracks, name);
    }
}
