/*
 * Handles the permission result for widget setup. A grant needs no action here, while a denial
 * shows a toast and finishes WidgetSetupActivity.
 */
package prirelor.gmmp.activities;

import android.widget.Toast;

import io.reactivex.functions.Consumer;

class WidgetSetupPermissionCallback implements Consumer<Object> {
  final WidgetSetupActivity activity;

  WidgetSetupPermissionCallback(WidgetSetupActivity activity) {
    this.activity = activity;
  }

  @Override
  public void accept(Object o) {
    // An item that is not a Boolean throws ClassCastException, and null throws when it is unboxed.
    handlePermissionResult((Boolean) o);
  }

  public void handlePermissionResult(Boolean granted) {
    if (!granted) {
      Toast.makeText(activity, "Permission required for GMMP to run", Toast.LENGTH_SHORT).show();
      activity.finish();
    }
  }
}
