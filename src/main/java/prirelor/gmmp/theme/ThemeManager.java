/*
 * Keeps one shared theme for the app and uses it to style windows, layouts and menus. ensureLoaded
 * builds the default Theme from shared preferences, seeding them first when no theme id is stored.
 * acquire and acquireAndApply count users and apply the theme, and release lowers the count and
 * frees the default theme once it reaches zero. An override theme, when set, takes precedence in
 * getTheme and so in every styling method, and it is never freed here. Methods that call getTheme
 * without a null check need ensureLoaded or an override first.
 */
package prirelor.gmmp.theme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.PreferenceUtil;

public class ThemeManager {

    private static ThemeManager sInstance;

    /**
     * Number of acquire calls not yet matched by release. It is only touched while synchronized on
     * this instance, and unloadTheme leaves it unchanged.
     */
    private Integer refCount = 0;
    private Theme defaultTheme;
    /**
     * Wins over defaultTheme whenever it is non-null; release and unloadTheme leave it in place.
     */
    private Theme overrideTheme;

    public ThemeManager() {
    }

    // Singleton

    public static ThemeManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeManager();
        }

        return sInstance;
    }

    /**
     * Loads the default theme only once, and later calls return at once until release or
     * unloadTheme clears it. Seeding happens only when ui_theme_id is absent, so a saved theme is
     * never overwritten here.
     */
    public void ensureLoaded(Context context) {
        if (defaultTheme == null) {
            String themeId = PreferenceUtil.getString(context, "ui_theme_id", null);
            if (themeId == null) {
                // Initialize the theme
                writeDefaultPreferences(context);
            }
            // Built after the seeding so its constructor finds the keys; apply updates the
            // in-memory preferences at once, so no disk write has to finish first.
            defaultTheme = new Theme(context);
        }
    }

    /**
     * Keys here must match the ones ThemeTemplate.savePreferences writes, because Theme reads the same
     * preferences either way.
     */
    private void writeDefaultPreferences(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString("ui_theme_id", "Default");
        editor.putString("ui_theme_base", "Material Light");
        editor.putString("ui_theme_style", "Material Light");
        editor.putString("ui_theme_name", "Light Blue - Orange");
        editor.putInt("ui_primary_color", 0xFF039BE5);
        editor.putInt("ui_accent_color", 0xFFff9800);
        editor.putInt("ui_background_color", 0xFFEEEEEE);
        editor.putBoolean("ui_translucent_navbar", true);
        editor.putString("ui_navigation_style", "Drawer");

        editor.putInt("ui_tint_icon_button", 0x8A000000);
        editor.putInt("ui_tint_media_button", 0xDD000000);
        editor.putInt("ui_tint_toolbar_button", 0xFFffffff);

        editor.putInt("ui_background_color", 0xFFEEEEEE);
        editor.putBoolean("background_use_album_art", false);
        editor.putBoolean("background_blur_album_art", false);

        editor.apply();
    }

    /**
     * Frees the default theme whatever refCount is and leaves the count as it is, so a later
     * release only decrements it.
     */
    public void unloadTheme() {
        synchronized (this) {
            if (defaultTheme != null) {
                defaultTheme.release();
                defaultTheme = null;
            }
        }
    }

    /**
     * True when either an override or the default theme is set.
     */
    public boolean isLoaded() {
        return getTheme() != null;
    }

    public boolean isDark() {
        return getTheme().isMaterial();
    }

    /**
     * Both acquire variants raise refCount inside the lock, so each call must be paired with one
     * release.
     */
    public void acquireAndApply(Context context) {
        synchronized (this) {
            refCount++;
            applyToWindow(context);
        }
    }

    public void acquire(Context context) {
        synchronized (this) {
            refCount++;
            applyTheme(context);
        }
    }

    /**
     * Needs an Activity context, because the window comes from a cast, and a loaded theme, because
     * getTheme is not null-checked. The decor view background is set on every call, but the status
     * bar is set only on tablets with a translucent navbar.
     */
    public void applyToWindow(Context context) {
        Theme theme = getTheme();
        theme.applyTheme(context);

        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(theme.getBackgroundColor());

        if (DeviceUtils.isTablet(context) && theme.isTranslucentNavbar()) {
            int primaryColor = theme.getPrimaryColor();

            if (!theme.isMaterial()) {
                // Let the window draw the status bar in the primary colour
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Translucent status must be cleared, or setStatusBarColor has no visible effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(primaryColor);
            }
        }
    }

    public void applyTheme(Context context) {
        Theme theme = getTheme();
        theme.applyTheme(context);
    }

    /**
     * Frees the default theme only when the count drops to zero or below. For example, two
     * acquires then one release leave 1 and keep the theme; the second release reaches 0 and frees
     * it, so the next ensureLoaded rebuilds it from preferences.
     */
    public void release() {
        synchronized (this) {
            refCount--;

            if (defaultTheme == null || refCount > 0) {
              return;
            }

            defaultTheme.release();
            defaultTheme = null;
        }
    }

    // Theme

    public void setOverrideTheme(Theme theme) {
        this.overrideTheme = theme;
    }

    /**
     * Returns null when no override is set and the default is not loaded or has been released.
     */
    public Theme getTheme() {
        if (overrideTheme != null) {
            return overrideTheme;
        }

        return defaultTheme;
    }

    public int getThemeColor(int pkey) {
        return getTheme().resolveLayout(pkey);
    }

    // Themed Inflate

    public View inflateWithFitting(Context context, int layoutId, ViewGroup root, boolean attach) {
        Theme theme = getTheme();
        if (theme != null) {
            View view = theme.inflate2(context, layoutId, root, attach);
            // On tablets with a translucent navbar the root view is made to fit system windows, so
            // its content is padded clear of the system bars.
            if (DeviceUtils.isTablet(context) && theme.isTranslucentNavbar()) {
                view.setFitsSystemWindows(true);
            }
            return view;
        }
        return inflateDefault(context, layoutId, root, attach);
    }

    public View inflateThemed(Context context, int layoutId, ViewGroup root, boolean attach) {
        Theme theme = getTheme();
        if (theme != null) {
            return theme.inflate2(context, layoutId, root, attach);
        }
        return inflateDefault(context, layoutId, root, attach);
    }

    private View inflateDefault(Context context, int layoutId, ViewGroup root, boolean attach) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return inflater.inflate(layoutId, root, attach);
    }

    /**
     * Unlike the inflate methods, there is no fallback here: with no theme loaded the menu is left
     * untouched.
     */
    public void inflateMenu(Menu menu, MenuInflater inflater, int menuRes) {
        if (overrideTheme != null) {
            overrideTheme.inflateMenu(menu, inflater, menuRes);
        } else if (defaultTheme != null) {
            defaultTheme.inflateMenu(menu, inflater, menuRes);
        }
    }

    public Context getContext() {
        return getTheme().getContext();
    }

}
