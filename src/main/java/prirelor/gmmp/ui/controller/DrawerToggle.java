/*
 * ActionBarDrawerToggle that refreshes the options menu on each open and close. While the drawer
 * is open it shows the app name as the title. On close it runs any action queued in the
 * controller's pendingRunnable, then restores the screen title.
 */
package prirelor.gmmp.ui.controller;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import prirelor.gmmp.classic.R;

class DrawerToggle extends ActionBarDrawerToggle {
    final DrawerUIController controller;

    DrawerToggle(DrawerUIController controller, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int i, int i2) {
        super(activity, drawerLayout, toolbar, i, i2);
        this.controller = controller;
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        // With a null activity only the base toggle behaviour runs, and a queued action stays
        // pending.
        if (this.controller.activity != null) {
            this.controller.activity.invalidateOptionsMenu();
            this.controller.activity.getSupportActionBar().setTitle(R.string.app_name);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        if (this.controller.activity != null) {
            this.controller.activity.invalidateOptionsMenu();
            if (this.controller.pendingRunnable != null) {
                // Posting to the drawer view runs the action on a later pass of the UI loop rather
                // than inside this callback. Clearing the field keeps it from running again on the
                // next close.
                view.post(this.controller.pendingRunnable);
                this.controller.pendingRunnable = null;
            }
            this.controller.updateTitle();
        }
    }
}
