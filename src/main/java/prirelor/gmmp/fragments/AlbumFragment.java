/*
 * Adapts the shared library fragment to album browsing. Every intent goes to the parent handler
 * first. An intent with the navigation-event action then also opens the album whose id it carries,
 * as a new stage just past the root. Instance state is passed to the parent only when
 * applySavedState returns true.
 */
package prirelor.gmmp.fragments;

import android.content.Intent;
import android.os.Bundle;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.PreferenceUtil;

public class AlbumFragment extends MusicLibraryFragment {

  @Override public void handleIntent(Intent intent) {
    super.handleIntent(intent);

    String action = intent.getAction();

    if (action != null && action.equals("prirelor.gmmp.events.NavigationEvent")) {
      handleNavigationIntent(intent);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    boolean state = applySavedState(outState);

    if (state) {
      super.onSaveInstanceState(outState);
    }
  }

  private void handleNavigationIntent(Intent intent) {
    long albumId = intent.getLongExtra("album_id", -1);

    presenter.setAlbumId(albumId);

    // -1 is what getLongExtra returns when the intent has no "album_id" extra. The presenter still
    // receives that id, but no stage is built.
    if (albumId != -1) {
      // Stages are cleared first whenever the shown stage is not the root, so the album opens
      // directly above the root: with rootStage 2, clickStage becomes 3.
      if (rootStage != clickStage) {
        clearStages(true);
      }
      // Creates a new stage
      clickStage = rootStage + 1;

      createLoader(albumId, clickStage, true, rootStage, -1, -1, "");

      // Pushes new head
      headerStack.push("");

      skipRestore = true;
    }
  }

  @Override public String getTitle() {
    return PreferenceUtil.getString(getActivity(), "ui_quicknav_name_2", getString(R.string.album));
  }

  @Override protected int getLibraryType() {
    return 3000;
  }

  @Override protected int getRootStage() {
    return 2;
  }
}
