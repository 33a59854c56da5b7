package prirelor.gmmp.ui.controller;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import prirelor.gmmp.activities.MainActivity;

/**
 * Lifecycle, menu, key and preference callbacks that a UI controller receives. onCreate is where
 * it is handed its MainActivity. MainActivity calls onPause() when it resumes and onResume() when it
 * pauses, onRestoreState(outState) when it saves its state and onSaveState(savedState) when it
 * restores it, onStart() from onPostCreate; onStop() moves to the next screen.
 */
public interface DrawerLifecycle {
    void onConfigurationChanged(Configuration configuration);

    void onCreate(MainActivity mainActivity, Bundle bundle);

    boolean onCreateOptionsMenu(MenuInflater menuInflater, Menu menu);

    void onDestroy();

    boolean onKeyDown(int i, KeyEvent keyEvent);

    boolean onOptionsItemSelected2(MenuItem menuItem);

    void onPause();

    void onPrepareOptionsMenu(Menu menu);

    void onPreferenceChanged(SharedPreferences sharedPreferences, String str);

    void onResume();

    void onRestoreState(Bundle bundle);

    void onSaveState(Bundle bundle);

    void onStart();

    void onStop();
}
