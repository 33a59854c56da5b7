/*
 * Implements every DrawerLifecycle callback as a no-op, so a subclass overrides only the hooks it
 * needs. The menu, item and key hooks all return false, which means nothing was handled. The
 * lifecycle, saved-state, configuration and preference callbacks do nothing. TabUIController
 * extends this class.
 */
package prirelor.gmmp.ui.controller;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.activities.MainActivity;

public class BaseUIController implements DrawerLifecycle {
    @Override
    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
        // Returning false here, and in the other boolean hooks, reports the event as not handled
        // by this controller.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected2(MenuItem item) {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onCreate(MainActivity activity, Bundle state) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveState(Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Configuration cfg) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onPreferenceChanged(SharedPreferences prefs, String key) {

    }
}
