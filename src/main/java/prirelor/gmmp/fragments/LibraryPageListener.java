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
   * On a tap on the tab already shown, when "lib_quick_return" is on (default true), the page shown gets a reset
   * intent.
   */
  @Override public void a(int pos) {
    boolean pref = PreferenceUtil.getBoolean(libraryFragment.getActivity(), "lib_quick_return", true);

    if (pref) {
      try {
        // A page that is not an ActivityHost throws here; that exception is only
        // logged.
        ActivityHost activityHostFragment = (ActivityHost) libraryFragment.getCurrentFragment();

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
