/*
 * Click listener that closes the activity hosting the given lockscreen fragment.
 */
package prirelor.gmmp.fragments;

import android.view.View;

class LockscreenCancelListener implements android.view.View.OnClickListener {

  final LockscreenFragment lockscreenFragment;

  LockscreenCancelListener(LockscreenFragment lockscreenFragment) {
    this.lockscreenFragment = lockscreenFragment;
  }

  @Override public void onClick(View v) {
    lockscreenFragment.getActivity().finish();
  }
}
