package prirelor.gmmp.fragments;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import prirelor.gmmp.fragments.callbacks.FragmentCallbacks;
import prirelor.gmmp.fragments.callbacks.MenuCallbacks;

/**
 * Besides the fragment and menu callbacks, implementers handle intents, keys, touch and panel
 * show/hide, hold the menu and supply a title.
 */
public interface ActivityHost extends FragmentCallbacks, MenuCallbacks {
    void handleIntent(Intent intent);

    @Override
    boolean onKeyDown(int i, KeyEvent keyEvent);

    void onPanelHidden();

    void onPanelShown();

    void setMenu(Menu menu);

    boolean onTouchEvent(MotionEvent motionEvent);

    String getTitle();
}
