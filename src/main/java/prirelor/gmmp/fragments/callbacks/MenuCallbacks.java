/*
 * Takes the same arguments as the activity's onKeyDown, so the activity can pass them on
 * unchanged.
 */
package prirelor.gmmp.fragments.callbacks;

import android.view.KeyEvent;

/**
 * A fragment that gets the activity's key presses first; true when it handled the key.
 */
public interface MenuCallbacks {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
