/*
 * Replaces placeholder icon resources with real icon bitmaps tinted in the current theme's
 * colours. The constructor reads three tints from the theme held by ThemeManager and fills three
 * maps (toolbar, general and media), each from a placeholder drawable id to a replacement drawable
 * id. The a method looks an id up in those maps in that order and returns the replacement tinted
 * with that map's colour. It returns null when no map holds the id. Tints are read only once, so a
 * theme change needs a new factory.
 */
package prirelor.gmmp.theme.accent;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.caldelix.holoaccent.c_2;
import com.caldelix.holoaccent.d_2;
import com.caldelix.holoaccent.f;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeManager;

import java.util.HashMap;

public class IconDrawableFactory implements f {

    /**
     * Each map goes from a placeholder drawable id to a replacement drawable id, both stored as
     * Integer.
     */
    private HashMap iconMap;
    private HashMap mediaIconMap;
    private HashMap toolbarIconMap;

    /**
     * Captured from the theme during construction and never refreshed.
     */
    private int toolbarTint;
    private int iconTint;
    private int mediaTint;

    public IconDrawableFactory(Context context) {
        // Needs a loaded theme, default or override, because getTheme is not null-checked.
        Theme theme = ThemeManager.getInstance().getTheme();

        toolbarTint = theme.getToolbarButtonTint();
        iconTint = theme.getIconTint();
        mediaTint = theme.getMediaButtonTint();

        buildToolbarIcons();
        buildIcons();
        buildMediaIcons();
    }

    /**
     * Placeholder ids with the tb infix are toolbar icons and get toolbarTint. The same
     * replacement bitmap, such as the folder icon, also appears in iconMap under a different key
     * and gets iconTint there.
     */
    private void buildToolbarIcons() {
        toolbarIconMap = new HashMap<Integer, Integer>();
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_folder_ref, R.drawable.ic_folder_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_arrow_back_ref, R.drawable.ic_arrow_back_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_add_ref, R.drawable.ic_add_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_delete_ref, R.drawable.ic_delete_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_edit_ref, R.drawable.ic_edit_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_remove_ref, R.drawable.ic_remove_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_save_ref, R.drawable.ic_save_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_list_ref, R.drawable.ic_list_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_search_ref, R.drawable.ic_search_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_close_ref, R.drawable.ic_close_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_filter_ref, R.drawable.ic_filter_list_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_refresh_ref, R.drawable.ic_refresh_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_sort_ref, R.drawable.ic_sort_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_launch_ref, R.drawable.ic_launch_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_clear_ref, R.drawable.ic_clear_all_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_randomize_ref, R.drawable.ic_shuffle_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_cast_ref, R.drawable.ic_cast_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_cast_connected_ref, R.drawable.ic_cast_connected_black_24dp);

        // Play next is shown with the video collection icon.
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_play_next_ref, R.drawable.ic_video_collection_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_add_to_playlist_ref, R.drawable.ic_playlist_add_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_enqueue_ref, R.drawable.ic_queue_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_play_ref, R.drawable.ic_play_arrow_black_24dp);

        // Split off maps to the exit-fullscreen icon and split on maps to the fullscreen icon.
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_split_off_ref, R.drawable.ic_fullscreen_exit_black_24dp);
        toolbarIconMap.put(R.drawable.gm__ic_material_tb_split_on_ref, R.drawable.ic_fullscreen_black_24dp);
    }

    private void buildIcons() {
        iconMap = new HashMap<Integer, Integer>();
        iconMap.put(R.drawable.gm__ic_material_folder_ref, R.drawable.ic_folder_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_arrow_back_ref, R.drawable.ic_arrow_back_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_add_ref, R.drawable.ic_add_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_edit_ref, R.drawable.ic_edit_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_remove_ref, R.drawable.ic_remove_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_save_ref, R.drawable.ic_save_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_list_ref, R.drawable.ic_list_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_search_ref, R.drawable.ic_search_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_close_ref, R.drawable.ic_close_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_overflow_vert_ref, R.drawable.ic_more_vert_black_24dp);
        iconMap.put(R.drawable.gm__ic_material_reorder_ref, R.drawable.ic_reorder_black_24dp);
    }

    /**
     * Covers both material and holo placeholder ids. The material ones map to 48dp bitmaps, except
     * shuffle and repeat at 36dp, while the holo ones map to the ic_action_playback set.
     */
    private void buildMediaIcons() {
        mediaIconMap = new HashMap<Integer, Integer>();
        mediaIconMap.put(R.drawable.gm__ic_material_media_play_ref, R.drawable.ic_play_arrow_black_48dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_pause_ref, R.drawable.ic_pause_black_48dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_stop_ref, R.drawable.ic_stop_black_48dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_skip_next_ref, R.drawable.ic_skip_next_black_48dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_skip_prev_ref, R.drawable.ic_skip_previous_black_48dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_rewind_ref, R.drawable.ic_fast_rewind_black_48dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_ffwd_ref, R.drawable.ic_fast_forward_black_48dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_shuffle_ref, R.drawable.ic_shuffle_black_36dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_repeat_ref, R.drawable.ic_repeat_black_36dp);
        mediaIconMap.put(R.drawable.gm__ic_material_media_repeat_one_ref, R.drawable.ic_repeat_one_black_36dp);

        mediaIconMap.put(R.drawable.gm__ic_holo_media_play_ref, R.drawable.ic_action_playback_play);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_pause_ref, R.drawable.ic_action_playback_pause);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_stop_ref, R.drawable.ic_action_playback_stop);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_skip_next_ref, R.drawable.ic_action_playback_next);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_skip_prev_ref, R.drawable.ic_action_playback_prev);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_rewind_ref, R.drawable.ic_action_playback_rew);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_ffwd_ref, R.drawable.ic_action_playback_forw);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_shuffle_ref, R.drawable.ic_action_playback_shuffle);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_repeat_ref, R.drawable.ic_action_playback_repeat);
        mediaIconMap.put(R.drawable.gm__ic_holo_media_repeat_one_ref, R.drawable.ic_action_playback_repeat_1);

        // The unlock icon sits in the media map, so it takes the media tint rather than the icon
        // tint.
        mediaIconMap.put(R.drawable.gm__ic_material_unlock_ref, R.drawable.ic_lock_open_black_48dp);
    }

    @Override
    public Drawable a(Resources resources, c_2 colorTheme, int resId) {
        Drawable drawable;

        Integer replacementId = (Integer) toolbarIconMap.get(resId);
        if (replacementId != null) {
            drawable = tintDrawable(resources, replacementId, this.toolbarTint);
            return drawable;
        }

        replacementId = (Integer) iconMap.get(resId);
        if (replacementId != null) {
            drawable = tintDrawable(resources, replacementId, this.iconTint);
            return drawable;
        }

        replacementId = (Integer) mediaIconMap.get(resId);
        if (replacementId != null) {
            drawable = tintDrawable(resources, replacementId, this.mediaTint);
            return drawable;
        }

        return null;
    }

    private Drawable tintDrawable(Resources resources, int iconId, int tint) {
        // The cast requires resources to be a d_2 instance; any other Resources object throws
        // ClassCastException here.
        d_2 res = (d_2) resources;
        // Replacement ids must name bitmap drawables, because the result is cast to
        // BitmapDrawable.
        BitmapDrawable drawable = (BitmapDrawable) res.getDrawable(iconId);
        // mutate gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        drawable.mutate();
        // SRC_IN keeps the icon's shape from its alpha and paints it in the tint. With tint
        // 0x8A000000 an opaque pixel becomes black at alpha 0x8A, 138 of 255, and a transparent
        // pixel stays transparent.
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
