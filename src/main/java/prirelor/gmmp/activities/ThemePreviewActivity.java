/*
 * Shows the main screen as a theme preview: every content view is wrapped in a preview frame with
 * dimmed text, all touches go to a gesture detector instead of the views, and Back closes the
 * screen. When no theme is set, the override theme is taken from the sticky MaterialTheme event on
 * the default EventBus, and the override is cleared again on destroy.
 */
package prirelor.gmmp.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.MaterialTheme;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.ui.controller.DrawerLifecycle;

public class ThemePreviewActivity extends MainActivity {
    DrawerLifecycle controller;
    GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.gestureDetector = new GestureDetector(this, new ThemePreviewGestureListener(this));
        this.controller = getUiController();
    }

    @Override
    public void onDestroy() {
        // The override is removed before the superclass teardown runs.
        ThemeManager.getInstance().setOverrideTheme((Theme) null);
        super.onDestroy();
        this.gestureDetector = null;
        this.controller = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;

            default:
                return false;
        }
    }

    /**
     * Only calls onStop on the drawer controller, and only if one is set.
     */
    final void toggleUi() {
        if (controller != null) controller.onStop();
    }

    @Override
    public void setContentView(View layoutResID) {
        ThemeManager materialManager = ThemeManager.getInstance();
        View controller = materialManager.inflateThemed(this, R.layout.activity_theme_preview, null, false);
        TextView previewText = (TextView) ButterKnife.findById(controller, R.id.theme_preview_text);
        TextView tapView = (TextView) ButterKnife.findById(controller, R.id.theme_preview_tap_text);
        int themeTextColor = previewText.getCurrentTextColor();
        // Keeps the text's RGB but sets alpha to 85 of 255, e.g. 0xFFFFFFFF becomes 0x55FFFFFF.
        int themeTextColor2 = Color.argb(85, Color.red(themeTextColor), Color.green(themeTextColor), Color.blue(themeTextColor));
        previewText.setTextColor(themeTextColor2);
        tapView.setTextColor(themeTextColor2);
        FrameLayout vg = (FrameLayout) ButterKnife.findById(controller, R.id.theme_preview_child_layout);
        // The given view goes into the preview's child frame, and the wrapper becomes the real
        // content view.
        vg.addView(layoutResID);
        super.setContentView(controller);
    }

    @Override
    protected Resources getThemedResources(Resources resources) {
        // Built once and cached in the inherited accentHelper field.
        if (accentHelper == null) {
            if (ThemeManager.getInstance().getTheme() == null) {
                ThemeManager.getInstance().setOverrideTheme((Theme) de.greenrobot.event.EventBus.getDefault().getStickyEvent(MaterialTheme.class));
            }

            // Assignment, not comparison: darkTheme stores the result, and dark themes get the
            // default accent adapter.
            if (darkTheme = ThemeManager.getInstance().isDark()) {
                accentHelper = ThemeHelper.createDefaultAccentAdapter(this);
            } else {
                accentHelper = ThemeHelper.createAccentAdapter(this);
            }
        }

        return accentHelper.a(this, resources);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector still sees each event, so gestures keep working while the views receive
        // none.
        if (gestureDetector != null) gestureDetector.onTouchEvent(event);

        // Don't allow touches to get to view
        return true;
    }
}
