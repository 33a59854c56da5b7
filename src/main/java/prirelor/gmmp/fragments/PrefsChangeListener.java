/*
 * Reacts to changes in the settings screen's shared preferences by updating the fragment's
 * summaries and enabled states, the activity, or other listeners. It switches on the changed key,
 * and any key not listed is ignored. Some branches call back into PrefsFragment helpers, and theme
 * changes post an EmptyEvent on the default EventBus. Enabling call-end resume runs a check whose
 * result goes to ResumePlaybackCallback, which reads the fragment through this listener.
 */
package prirelor.gmmp.fragments;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import de.greenrobot.event.EventBus;

import com.h.a.b_2;

import prirelor.gmmp.events.EmptyEvent;
import prirelor.gmmp.theme.ThemeTemplate;
import prirelor.gmmp.util.ViewUtil;

class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Package-visible so that ResumePlaybackCallback can reach the fragment's preferences.
     */
    final PrefsFragment fragment;

    PrefsChangeListener(PrefsFragment fragment) {
        this.fragment = fragment;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch(key) {
            case "ui_tablet_split_mode":
                fragment.getActivity().finish();
            break;
            case "ui_lock_orientation": {
                // The stored value is a numeric string, and the default "2" equals
                // SCREEN_ORIENTATION_USER. A stored "4" (SCREEN_ORIENTATION_SENSOR) is turned into
                // 2, so only USER is requested and not SENSOR.
                int oreintation = Integer.parseInt(sharedPreferences.getString(key, "2"));
                if(oreintation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                    oreintation = ActivityInfo.SCREEN_ORIENTATION_USER;
                fragment.getActivity().setRequestedOrientation(oreintation);
            }
            break;
            case "np_metadata_custom1":
            case "np_metadata_custom2":
            case "np_metadata_custom3":
            case "np_metadata_custom4":
            case "np_metadata_custom5":
            case "np_metadata_custom6":
                fragment.setCustomMetadataDefaults();
            break;
            case "np_metadata_slot1_2":
                // The slot number matches the digit in the key, for example np_metadata_slot3_2
                // updates slot 3, and "0" is passed when the key has no value.
                fragment.updateMetadataSlotSummary(1, sharedPreferences.getString(key, "0"));
            break;
            case "np_metadata_slot2_2":
                fragment.updateMetadataSlotSummary(2, sharedPreferences.getString(key, "0"));
            break;
            case "np_metadata_slot3_2":
                fragment.updateMetadataSlotSummary(3, sharedPreferences.getString(key, "0"));
            break;
            case "np_metadata_slot4_2":
                fragment.updateMetadataSlotSummary(4, sharedPreferences.getString(key, "0"));
            break;
            case "np_metadata_slot5_2":
                fragment.updateMetadataSlotSummary(5, sharedPreferences.getString(key, "0"));
            break;
            case "np_metadata_slot6_2":
                fragment.updateMetadataSlotSummary(6, sharedPreferences.getString(key, "0"));
            break;
            case "bookmarks_auto_long_tracks_length":
                fragment.updateLongTracksSummary();
            break;
            case "audio_dsp_limiter_attack":
            case "audio_dsp_limiter_release":
                fragment.updateLimiterSummaries();
            break;
            case "gen_headset_plug_pauseplay3":
                // Headset resume stays enabled while the stored list is not empty, so clearing
                // every choice disables it, and an absent key counts as "0,1,2".
                fragment.setHeadsetResumeEnabled(!"".equals(sharedPreferences.getString(key, "0,1,2")));
            break;
            case "audio_dsp_use_gmmp_eq":
                fragment.setDspControlsEnabled(sharedPreferences.getBoolean(key, true));
            break;
            case "audio_bass_boost":
            case "audio_virtualizer":
                ViewUtil.showEffectsWarning(fragment.getActivity());
            break;
            case "ui_theme_template":
                // The stored name must be a key of getTemplates; the chosen template then writes
                // its own preferences to the activity.
                ThemeTemplate theme = (ThemeTemplate) fragment.themeHelper.getTemplates().get(sharedPreferences.getString(key, "Holo Dark White"));
                theme.savePreferences(fragment.getActivity());
                // The event is posted after savePreferences, so subscribers see the new theme
                // values.
                EventBus.getDefault().post(new EmptyEvent());
            break;
            case "ui_background_color":
                EventBus.getDefault().post(new EmptyEvent());
            break;
            case "gen_resume_playback_callend2":
                // The check runs only when the option is switched on. The permission name is
                // passed to b_2's b, and its result goes to ResumePlaybackCallback, which unchecks
                // the box on false.
                if(sharedPreferences.getBoolean(key, false)) {
                    new b_2(fragment)
                        .b(new String[]{Manifest.permission.READ_PHONE_STATE})
                        .subscribe(new ResumePlaybackCallback(this));
                }
            break;
            default:
            break;
        }
    }

}
