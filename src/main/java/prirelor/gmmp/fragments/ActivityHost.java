package prirelor.gmmp.fragments;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import prirelor.gmmp.fragments.callbacks.FragmentCallbacks;
import prirelor.gmmp.fragments.callbacks.MenuCallbacks;

/**
 * Besides the fragment and menu callbacks, implementers handle intents, keys, touch and being
 * shown/hidden, hold the menu and supply a title. One set of names for every host fragment:
 * onLoaderReady(LoaderCallback) -> LoaderCallback.onFragmentDone(this), onKeyDown,
 * onFragmentShown/onFragmentHidden, handleIntent, setMenu, onTouchEvent, getTitle.
 */
public interface ActivityHost extends FragmentCallbacks, MenuCallbacks {
    void handleIntent(Intent intent);

    @Override
    boolean onKeyDown(int i, KeyEvent keyEvent);

    void onFragmentHidden();

    void onFragmentShown();

    void setMenu(Menu menu);

    boolean onTouchEvent(MotionEvent motionEvent);

    String getTitle();
}
