/*
 * Consumes a permission result from RxJava. If permission is granted, MainActivity initializes
 * with the saved bundle; otherwise a toast explains and the activity finishes.
 */
package prirelor.gmmp.activities;

import android.os.Bundle;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

class MainPermissionCallback implements Consumer<Object> {
    final MainActivity activity;
    final Bundle bundle;

    MainPermissionCallback(MainActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void accept(Object o) {
        // The emitted object must be a Boolean: any other type throws ClassCastException, and null
        // throws when it is unboxed.
        handlePermissionResult((Boolean) o);
    }

    public void handlePermissionResult(Boolean granted) {
        if (granted) {
            activity.initialize(bundle);
        } else {
            Toast.makeText(activity, "Permission required for GMMP to run", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
