/*
 * Base activity that wraps each screen's content in a toolbar frame and resolves resources through
 * an accent adapter chosen from the current theme. The theme manager is acquired in onCreate
 * before the base class setup and released in onDestroy. The first getResources call loads the
 * theme, records whether it is dark and picks the adapter. setContentView then reads that dark
 * flag to choose the shadowed or plain toolbar layout and the toolbar inset, and subclasses adjust
 * this through the hasToolbarShadow, shouldInsetToolbar and shouldApplyTheme hooks.
 */
package prirelor.gmmp.activities;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.Logger;

public class ThemedActivity extends AppCompatActivity {

    /**
     * Set by setContentView and cleared in onDestroy, so it is null before content is set and
     * after destruction.
     */
    private Toolbar toolbar;

    protected com.caldelix.holoaccent.a_2 accentHelper;

    /**
     * Written only during the lazy adapter setup in getThemedResources; until then it keeps its
     * default of false.
     */
    protected boolean darkTheme;

    @Override
    public void setContentView(int layoutResId) {

        // The layout is inflated through ThemeHelper and handed to the View overload, so a
        // resource id and a ready view get the same toolbar frame.
        this.setContentView(ThemeHelper.inflate(this, layoutResId, null, false));
    }

    @Override
    public void setContentView(View contentView) {

        if (darkTheme && hasToolbarShadow()) {
            super.setContentView(ThemeHelper.inflateLayout(this, R.layout.toolbar_main_shadow, null, false));
        } else {
            super.setContentView(ThemeHelper.inflateLayout(this, R.layout.toolbar_main, null, false));
        }

        // The toolbar and gm_content are looked up in the frame just set, so both ids must exist
        // in both toolbar layouts.
        toolbar = ButterKnife.findById(this, R.id.gm_toolbar);

        if (shouldInsetToolbar()) {
            // Zeroes the start inset and keeps the toolbar's current end inset.
            toolbar.setContentInsetsRelative(0, toolbar.getContentInsetEnd());
        }

        try {
            // A failure to install the toolbar as the action bar is only logged, and the content
            // is still added.
            setSupportActionBar(toolbar);
        } catch (Exception e) {
            Logger.logError("ThemedActivity", e);
        }

        // With null content, only the toolbar frame is shown.
        if (null != contentView) {
            FrameLayout viewGroup = ButterKnife.findById(this, R.id.gm_content);

            viewGroup.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, and the matching release is in onDestroy, so each created
        // instance holds the theme manager until it is destroyed.
        if (shouldApplyTheme()) {
            ThemeManager.getInstance().acquire(this);
        } else {
            ThemeManager.getInstance().acquireAndApply(this);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Errors from the base teardown or from the release are logged rather than thrown.
        try {
            super.onDestroy();
            this.toolbar = null;

            ThemeManager.getInstance().release();
        } catch (Exception e) {
            Logger.logError("ThemedActivity", e);
        }
    }

    /**
     * Works around the menu key on LG devices running API level 16.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Swallows the menu key press on this one device and API level so that onKeyUp can open
        // the menu itself.
        if (keyCode == KeyEvent.KEYCODE_MENU && android.os.Build.VERSION.SDK_INT == 16 && android.os.Build.MANUFACTURER.compareTo("LGE") == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        try {

            if (keyCode == KeyEvent.KEYCODE_MENU && android.os.Build.VERSION.SDK_INT == 16 && android.os.Build.MANUFACTURER.compareTo("LGE") == 0) {
                // The menu is opened on key release under the same device check whose key press
                // onKeyDown swallowed.
                openOptionsMenu();
                return true;
            }

            return super.onKeyUp(keyCode, event);

        } catch (Exception e) {
            // Any exception is logged and the key event is reported as handled.
            Logger.logError("ThemedActivity", e);
            return true;
        }
    }

    /**
     * Override the resources to adapt them to apply the accent color.
     */
    @Override
    public Resources getResources() {
        // Every resource lookup made by this activity passes through getThemedResources.
        return getThemedResources(super.getResources());
    }

    protected Resources getThemedResources(Resources r) {

        // The adapter is built on the first call and reused for the activity's lifetime, with the
        // application context used both to create it and on each lookup.
        if (accentHelper == null) {
            // initialize the accentHelper lazily

            ThemeManager tm = ThemeManager.getInstance();

            // The theme must be loaded before isDark is read, because the dark flag decides which
            // adapter is created.
            tm.ensureLoaded(this);

            darkTheme = tm.isDark();

            if (darkTheme) {
                accentHelper = ThemeHelper.createDefaultAccentAdapter(getApplicationContext());
            } else {
                accentHelper = ThemeHelper.createAccentAdapter(getApplicationContext());
            }
        }

        return accentHelper.a(getApplicationContext(), r);
    }

    protected boolean shouldInsetToolbar() {
        // Light themes get the zeroed start inset, while dark themes keep the inset from the
        // layout.
        return !darkTheme;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setHomeIndicator(Drawable drawable) {

        // Requires setContentView to have installed the toolbar as the action bar; a null drawable
        // keeps the default up indicator, which is still shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (null != drawable) {
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
    }

    public void setTitleText(String title) {
        // Title display is switched on first, so the title shows whatever the earlier display
        // setting was.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    /**
     * Subclass hook: true selects the shadowed toolbar layout, which is used only when the theme
     * is dark.
     */
    protected boolean hasToolbarShadow() {
        return true;
    }

    /**
     * Subclass hook read in onCreate to choose between acquire and acquireAndApply on the theme
     * manager.
     */
    protected boolean shouldApplyTheme() {
        return true;
    }
}
