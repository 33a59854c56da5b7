/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions, obfuscated as com.h.a.b_2), which
 * cannot be had here. b(String...) is its request(String...): it checks the permissions and, when one is
 * missing, asks the activity for them through a headless support fragment, then gives one Boolean (all
 * granted) to the subscribed io.reactivex Consumer.
 */
package com.h.a;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class b_2 {
    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public b_2(FragmentActivity activity) {
        this.activity = activity;
    }

    public b_2(Fragment fragment) {
        this(fragment.getActivity());
    }

    /** request(permissions): emits true once all of them are granted, false if any is refused. */
    public Observable<Boolean> b(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // With no permissions at all this emits true at once, whereas RxPermissions throws
                // IllegalArgumentException when request is given none.
                if (allGranted(permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                // A new headless fragment is added on every subscription. RxPermissions instead
                // finds or adds one fragment for the activity when it is constructed, and reuses
                // it for all requests.
                RequestFragment fragment = new RequestFragment();
                fragment.emitter = emitter;
                fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
                fragment.requestPermissions(permissions, 42);
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Receives the activity's answer to the request. */
    public static class RequestFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (emitter != null) {
                emitter.onNext(granted);
                emitter.onComplete();
                emitter = null;
            }
        }
    }
}
