/*
 * Holds the app's theme settings and turns them into Android resources. The public constructor
 * reads colours, tints and names from preferences with fixed defaults, while subclasses such as
 * MaterialTheme fill the same fields themselves. Both paths then call init, which picks the style
 * resource, builds the material layout and menu map, and gets a LayoutInflater. Callers then apply
 * the style to contexts, map layout and menu ids through resolveLayout, read colours through
 * getters, and tint drawables by button kind.
 */
package prirelor.gmmp.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.PreferenceUtil;

import java.util.HashMap;

/**
 * Helper for fetching Theme resources
 */
public class Theme {

	// User theme preferences
	protected Context context;
	protected String themeName;
    protected String themeBase;
    protected String themeStyle;
	protected int primaryColor;
	protected int accentColor;
    protected int highlightColor;
    protected int iconButtonTint;
	protected int toolbarButtonTint;
    protected int mediaButtonTint;
	protected int disabledButtonTint;
    protected int backgroundColor;
    protected int actionBarColor;
    protected String navigationStyle;
    protected boolean translucentNavbar;

    // Current theme member result values
    private int styleRes;
	/**
	 * Maps classic layout or menu ids to their material variants; it is filled only for material
	 * themes.
	 */
	private HashMap<Integer, Integer> layoutMap;

	// Helpers
	private HashMap<String, Integer> themeStyles;
    protected LayoutInflater inflater;

	protected Theme() {}

	public Theme(Context ctx) {
		context             = ctx;
		themeName           = PreferenceUtil.getString(ctx, "ui_theme_name", "Light Blue - Orange");
        themeBase           = PreferenceUtil.getString(ctx, "ui_theme_base", "Holo Dark");
        themeStyle          = PreferenceUtil.getString(ctx, "ui_theme_style", "Material Light");
		primaryColor        = PreferenceUtil.getInt(ctx, "ui_primary_color", Color.parseColor("#039be5"));
		accentColor         = PreferenceUtil.getInt(ctx, "ui_accent_color", Color.parseColor("#ff9800"));
        // The highlight colour defaults to the accent colour read just above, so this line must
        // stay after that read.
        highlightColor      = PreferenceUtil.getInt(ctx, "ui_highlight_color", accentColor);
		toolbarButtonTint   = PreferenceUtil.getInt(ctx, "ui_tint_toolbar_button", 0xFFFFFFFF);
        iconButtonTint      = PreferenceUtil.getInt(ctx, "ui_tint_icon_button", 0x8A000000);
        mediaButtonTint     = PreferenceUtil.getInt(ctx, "ui_tint_media_button", 0xDD000000);
        disabledButtonTint  = PreferenceUtil.getInt(ctx, "ui_tint_disabled_button", 0x44000000);
        backgroundColor     = PreferenceUtil.getInt(ctx, "ui_background_color", ctx.getApplicationContext().getResources().getColor(R.color.background_holo_dark));
        translucentNavbar   = PreferenceUtil.getBoolean(ctx, "ui_translucent_navbar", true);
        navigationStyle     = PreferenceUtil.getString(ctx, "ui_navigation_style", "View Pager");
        // actionBarColor always starts as the primary colour; getActionBarColor decides whether it
        // is used.
        actionBarColor      = primaryColor;

        init(ctx);
	}

    /**
     * themeBase, themeName, themeStyle and the context field must be set before this runs, because
     * the inflater comes from this.context, not from the parameter.
     */
    protected void init(Context context) {

        initThemeStyles();

        layoutMap = new HashMap<Integer, Integer>();

        // The four Holo base names map directly to styles. The defaults take this branch, since
        // "Holo Dark" is one of them.
        if(themeStyles.containsKey(themeBase)) {
            styleRes = themeStyles.get(themeBase);
        } else {
            // Otherwise the style name is built from the theme names. With themeName "Light Blue -
            // Orange" and themeStyle "Material Light", base is "LightBlue.Orange" and themePath is
            // "GMMPTheme.Material.Light.LightBlue.Orange".
            String base = themeName.replace(" ", "").replace("-", ".");
            String themePath = "GMMPTheme." + themeStyle.replace(" ", ".") + "." + base;

            Context appContext = context.getApplicationContext();
            // getIdentifier returns 0 when no style of that name exists, and that 0 is what
            // applyTheme later passes to setTheme.
            styleRes = appContext.getResources().getIdentifier(themePath, "style", context.getPackageName());
        }

        if(isMaterial()) {
            mapMaterialLayouts();
        }
        else {
            // Non-material themes keep an empty map, so resolveLayout returns every id unchanged.
            layoutMap.clear();
        }

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void initThemeStyles() {
        themeStyles = new HashMap<String, Integer>();
        themeStyles.put("Holo Dark", R.style.GMMPTheme_HoloDark);
        themeStyles.put("Holo Light", R.style.GMMPTheme_HoloLight);
        themeStyles.put("Holo Dark Colored Action Bar", R.style.GMMPTheme_HoloDark_ColoredActionBar);
        themeStyles.put("Holo Light Colored Action Bar", R.style.GMMPTheme_HoloLight_ColoredActionBar);
    }

    public boolean isMaterial() {
        // This is a case-insensitive substring test, so any base name containing "material"
        // counts, such as "Material Light".
        return themeBase.toLowerCase().contains("material");
    }

	/**
	 * Keys are the classic ids and values their material variants. Layout and menu ids share one
	 * map because resolveLayout serves both inflate2 and inflateMenu.
	 */
	private void mapMaterialLayouts() {
		// XML and menu mappings for material style
		layoutMap.put(R.layout.fragment_queue, R.layout.fragment_mat_queue);
		layoutMap.put(R.layout.listitem_queue, R.layout.listitem_mat_queue);
		layoutMap.put(R.layout.fragment_effects, R.layout.fragment_mat_effects);
		layoutMap.put(R.layout.fragment_search_layout, R.layout.fragment_mat_search_layout);
		layoutMap.put(R.layout.listitem_search_header, R.layout.listitem_mat_search_header);
		layoutMap.put(R.layout.fragment_browser, R.layout.fragment_mat_browser);
		layoutMap.put(R.layout.listitem_browser_back, R.layout.listitem_mat_browser_back);
		layoutMap.put(R.layout.listitem_browser_file, R.layout.listitem_mat_browser_file);
		layoutMap.put(R.layout.listitem_browser_file_simple, R.layout.listitem_mat_browser_file_simple);
		layoutMap.put(R.layout.listitem_browser_folder, R.layout.listitem_mat_browser_folder);
		layoutMap.put(R.layout.listitem_browser_folder_simple, R.layout.listitem_mat_browser_folder_simple);
		layoutMap.put(R.layout.listitem_browser_playlist, R.layout.listitem_mat_browser_playlist);
		layoutMap.put(R.layout.listitem_browser_playlist_simple, R.layout.listitem_mat_browser_playlist_simple);
		layoutMap.put(R.layout.listitem_playlist_file, R.layout.listitem_mat_playlist_file);
		layoutMap.put(R.layout.listitem_playlist_file_track, R.layout.listitem_mat_playlist_file_track);
		layoutMap.put(R.layout.fragment_playlist_files, R.layout.fragment_mat_playlist_files);
		layoutMap.put(R.layout.fragment_smart_playlists, R.layout.fragment_mat_smart_playlists);
		layoutMap.put(R.layout.listitem_smart_playlist, R.layout.listitem_mat_smart_playlist);
		layoutMap.put(R.layout.activity_smart_editor, R.layout.activity_mat_smart_editor);
		layoutMap.put(R.layout.view_smart_editor_calender_value, R.layout.view_mat_smart_editor_calender_value);
		layoutMap.put(R.layout.view_smart_editor_default_value, R.layout.view_mat_smart_editor_default_value);
		layoutMap.put(R.layout.view_smart_editor_rule, R.layout.view_mat_smart_editor_rule);
		layoutMap.put(R.layout.view_smart_editor_time_value, R.layout.view_mat_smart_editor_time_value);

		// Setup menu mappings
		layoutMap.put(R.menu.menu_search, R.menu.menu_mat_search);
		layoutMap.put(R.menu.menu_browser, R.menu.menu_mat_browser);
		layoutMap.put(R.menu.menu_queue, R.menu.menu_mat_queue);
		layoutMap.put(R.menu.menu_playlists, R.menu.menu_mat_playlists);
		layoutMap.put(R.menu.menu_playlist_tracks, R.menu.menu_mat_playlist_tracks);
		layoutMap.put(R.menu.menu_smart, R.menu.menu_mat_smart);
		layoutMap.put(R.menu.menu_smart_contents, R.menu.menu_mat_smart_contents);
		layoutMap.put(R.menu.menu_library, R.menu.menu_mat_library);
		layoutMap.put(R.menu.menu_library_artist, R.menu.menu_mat_library_artist);
		layoutMap.put(R.menu.menu_nowplaying, R.menu.menu_mat_nowplaying);

		// Media controls view
		layoutMap.put(R.layout.view_media_controls_seek_buttons, R.layout.view_mat_media_controls_seek_buttons);
		layoutMap.put(R.layout.view_media_controls_seekbar, R.layout.view_mat_media_controls_seekbar);
		layoutMap.put(R.layout.view_media_controls, R.layout.view_mat_media_controls);
	}

	/* Apply theme to a context */
	public void applyTheme(Context ctx) {
        // Uses the style id chosen in init; call this before the context inflates views, or the
        // style will not affect them.
        ctx.setTheme(styleRes);
	}

    public void release() {
        // After release, getContext returns null. inflate2 and inflateMenu use neither nulled
        // field, so they keep working.
        context = null;
        inflater = null;
    }

	/* Resolve layout resource based on current theme */
	public int resolveLayout(int resid) {

		if(isMaterial()) {
			// Ids with no material variant fall through unchanged.
			Integer n = layoutMap.get(resid);
			return n == null ? resid : n;
		}
		else {
			return resid;
		}

	}

	/* Helper to inflate layout resources based on current theme */
	public View inflate2(Context ctx, int resid, ViewGroup parent, boolean attachToSelf) {
        // Inflates with the caller's context rather than the stored one, so the views get that
        // context's theme.
        LayoutInflater myInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return myInflater.inflate(resolveLayout(resid), parent, attachToSelf);
	}

    /* Helper to inflate menu */
    public void inflateMenu(Menu menu, MenuInflater menuInflater, int resId) {
        int menuRes = resolveLayout(resId);
        menuInflater.inflate(menuRes, menu);
    }

    public Context getContext() {
        return context;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

	public int getAccentColor() {
		return accentColor;
	}

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getActionBarColor() {
        // Only the two Holo Colored Action Bar styles use the stored colour; every other style,
        // including any found by getIdentifier, gets 0.
        return (styleRes == R.style.GMMPTheme_HoloDark_ColoredActionBar || styleRes == R.style.GMMPTheme_HoloLight_ColoredActionBar) ? actionBarColor : 0;
    }

    public int getIconButtonTint() {
        return iconButtonTint;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

	public int getToolbarButtonTint() {
		return toolbarButtonTint;
	}

    public int getIconTint() {
        return iconButtonTint;
    }

    public int getMediaButtonTint() {
        return mediaButtonTint;
    }

    public int getDisabledButtonTint() {
        return disabledButtonTint;
    }

    public String getNavigationStyle() {
        return navigationStyle;
    }

    public boolean isTranslucentNavbar() {
        return translucentNavbar;
    }

	public Drawable tintDrawable(int tintType, Drawable drawable, boolean enabled) {

        // A null drawable is returned as is, without tinting.
        if(drawable == null) {
            return null;
        }

        // Tint types are 0 for toolbar, 1 for icon and 2 for media. A disabled drawable of these
        // types gets disabledButtonTint. Any other type stays at colour 0, which under SRC_IN
        // renders it fully transparent.
        int tintColor = 0;

        if (enabled) {
            switch (tintType) {
                case 0:
                    tintColor = toolbarButtonTint;
                    break;
                case 1:
                    tintColor = iconButtonTint;
                    break;
                case 2:
                    tintColor = mediaButtonTint;
                    break;
            }
        }
        else if (tintType >= 0 && tintType <= 2) {
            tintColor = disabledButtonTint;
        }

		// mutate gives this drawable its own state, so the colour filter does not spread to other
		// drawables loaded from the same resource.
		drawable.mutate();
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);

		return drawable;
	}

}
