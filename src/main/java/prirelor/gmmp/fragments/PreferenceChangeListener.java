package prirelor.gmmp.fragments;

import android.content.SharedPreferences;
import android.view.View;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.ThemeManager;

/**
 * Applies Now Playing preference changes to the live fragment.
 */
class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final NowPlayingFragment fragment;

    PreferenceChangeListener(NowPlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Changes that arrive before the root view, activity and theme exist are dropped here, not
        // queued.
        if (fragment.rootView == null || fragment.getActivity() == null || ThemeManager.getInstance().getTheme() == null)
        {
            return;
        }

        boolean shouldRebuild = false;
        // -1 marks a key that has no case of its own. Such a key reaches the prefix check in the
        // default branch.
        byte i = -1;

        switch (key)
        {
            // The slot number in the key maps to an array index, so slotN_2 writes
            // metadataSlots[N-1].
            case "np_metadata_slot6_2":
                i = 5;
                break;
            case "np_metadata_slot5_2":
                i = 4;
                break;
            case "np_metadata_slot4_2":
                i = 3;
                break;
            case "np_metadata_slot3_2":
                i = 2;
                break;
            case "np_metadata_slot2_2":
                i = 1;
                break;
            case "np_metadata_slot1_2":
                i = 0;
                break;
            case "np_albumart_scale_type":
                i = 6;
                break;
            case "np_show_albumart":
                i = 8;
                break;
            case "np_long_press_jump_to_playing":
                i = 10;
                break;
            case "np_show_default_album_cover":
                i = 9;
                break;
            case "np_gesture_tap_media_controls":
                i = 7;
                break;

        }
        switch (i)
        {
            case 0:
                // The slot preference is stored as a string and must parse as an integer. The
                // resource default is used when it is unset.
                fragment.metadataSlots[0] = Integer.parseInt(prefs.getString("np_metadata_slot1_2", fragment.getString(R.string.pref_default_metadata_slot1)));
                shouldRebuild = true;
                break;
            case 1:
                fragment.metadataSlots[1] = Integer.parseInt(prefs.getString("np_metadata_slot2_2", fragment.getString(R.string.pref_default_metadata_slot2)));
                shouldRebuild = true;
                break;
            case 2:
                fragment.metadataSlots[2] = Integer.parseInt(prefs.getString("np_metadata_slot3_2", fragment.getString(R.string.pref_default_metadata_slot3)));
                shouldRebuild = true;
                break;
            case 3:
                fragment.metadataSlots[3] = Integer.parseInt(prefs.getString("np_metadata_slot4_2", fragment.getString(R.string.pref_default_metadata_slot4)));
                shouldRebuild = true;
                break;
            case 4:
                fragment.metadataSlots[4] = Integer.parseInt(prefs.getString("np_metadata_slot5_2", fragment.getString(R.string.pref_default_metadata_slot5)));
                shouldRebuild = true;
                break;
            case 5:
                fragment.metadataSlots[5] = Integer.parseInt(prefs.getString("np_metadata_slot6_2", fragment.getString(R.string.pref_default_metadata_slot6)));
                shouldRebuild = true;
                break;
            case 6:
                fragment.applyScaleType();
                break;
            // Only switching tap-to-toggle off forces the controls visible. Switching it on leaves
            // them as they are.
            case 7:
                if (!prefs.getBoolean("np_gesture_tap_media_controls", true))
                {
                    fragment.setMediaControlsVisible(true);
                }
                break;
            case 8:
                // This is cleared on any change of this key, even when the art view is absent.
                fragment.lastAlbumArtPath = null;
                // The art view and its parent are always shown or hidden together.
                if (fragment.m_AlbumArtView != null)
                {
                    if (prefs.getBoolean("np_show_albumart", true))
                    {
                        fragment.m_AlbumArtView.setVisibility(View.VISIBLE);
                        fragment.m_AlbumArtParent.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        fragment.m_AlbumArtView.setVisibility(View.GONE);
                        fragment.m_AlbumArtParent.setVisibility(View.GONE);
                    }
                }
                break;
            case 9:
                fragment.showDefaultCover = prefs.getBoolean("np_show_default_album_cover", false);
                fragment.updateUi();
                break;
            case 10:
                fragment.longPressJumpToPlaying = prefs.getBoolean("np_long_press_jump_to_playing", false);
                break;
            default:
                // Slot or custom-text keys without a case above still trigger a rebuild.
                if (key.startsWith("np_metadata_custom") || key.startsWith("np_metadata_slot"))
                {
                    shouldRebuild = true;
                }
        }

        // The views are rebuilt first, so updateUi then fills the new set.
        if (shouldRebuild)
        {
            fragment.buildMetadataViews();
            fragment.updateUi();
        }
    }
}
