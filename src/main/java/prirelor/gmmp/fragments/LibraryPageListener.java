package prirelor.gmmp.fragments;

import android.content.Intent;

import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

class LibraryPageListener implements com.astuetz.d {

  final LibraryFragment libraryFragment;

  LibraryPageListener(LibraryFragment libraryFragment) {
    this.libraryFragment = libraryFragment;
  }

  /**
   * On each page change, when "lib_quick_return" is on (default true), the root stage gets a reset
   * intent.
   */
  @Override public void a(int pos) {
    boolean pref = PreferenceUtil.getBoolean2(libraryFragment.getActivity(), "lib_quick_return", true);

    if (pref) {
      try {
        // A root stage that is not an ActivityHostFragment throws here; that exception is only
        // logged.
        ActivityHostFragment activityHostFragment = (ActivityHostFragment) libraryFragment.getRootStage();

        if (activityHostFragment != null) {
          Intent intent2 = new Intent("prirelor.gmmp.action.reset");
          activityHostFragment.handleIntent(intent2);
        }
      } catch (Exception e) {
        Logger.error("LibraryFragment", e);
      }
    }
  }
}
