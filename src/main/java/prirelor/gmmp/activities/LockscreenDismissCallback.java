/*
 * Receives the outcome of a keyguard dismiss request and only logs at debug level whether it was
 * an error, a success or a cancel. Each override first calls the base implementation. The activity
 * field is not used here.
 */
package prirelor.gmmp.activities;

import android.app.KeyguardManager;

import prirelor.gmmp.util.Logger;

class LockscreenDismissCallback extends KeyguardManager.KeyguardDismissCallback {
  final LockscreenActivity activity;

  LockscreenDismissCallback(LockscreenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismissError() {
    super.onDismissError();
    Logger.debug("Lockscreen", "onDismissError");
  }

  @Override
  public void onDismissSucceeded() {
    super.onDismissSucceeded();
    Logger.debug("Lockscreen", "onDismissSucceeded");
  }

  @Override
  public void onDismissCancelled() {
    super.onDismissCancelled();
    Logger.debug("Lockscreen", "onDismissCancelled");
  }
}
