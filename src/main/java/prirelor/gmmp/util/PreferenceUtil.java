/*
 * Static helpers around the app's default SharedPreferences: first-run seeding, version-based
 * migration, loading XML defaults, and typed get, put and listener calls. Getters that take a
 * context return the caller's default when the context is null, and setters that take a context
 * then do nothing; the overloads that take a SharedPreferences use it directly. Every write goes
 * through Editor.apply, so the method returns before the value reaches disk. migrateSettings calls
 * loadDefaultValues before its version checks, so keys from the preference XML files already hold
 * values when those checks read them.
 */
package prirelor.gmmp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prirelor.gmmp.classic.R;

import java.util.HashSet;
import java.util.Set;

public class PreferenceUtil {

    /**
     * The DSP band count is stored as the string "10", so it must be read back with getString or
     * getStringAsInt, not getInt. The split-mode flag follows the isTablet resource of the current
     * device.
     */
    public static void setInitialPrefs(Context context) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString("audio_dsp_bands", "10");
        editor.putBoolean("ui_tablet_split_mode", context.getResources().getBoolean(R.bool.isTablet));

        editor.apply();
    }

    public static void migrateSettings(Context context, int prevPrefsVersion) {
        loadDefaultValues(context, true);

        // Each block runs when the stored version is below its threshold, so several blocks can
        // run in one pass: a previous version of 110 skips this block but runs the 114 and 150
        // blocks.
        if (prevPrefsVersion < 101) {
            putBoolean(context, "ui_tablet_split_mode", context.getResources().getBoolean(R.bool.isTablet));
        }

        if (prevPrefsVersion < 114) {
            // Only non-tablet devices get the split-mode action turned off; on tablets the value
            // already stored is left alone.
            if (!context.getResources().getBoolean(R.bool.isTablet)) {
                putBoolean(context, "ui_tablet_split_mode_show_action", false);
            }
        }

        if (prevPrefsVersion < 150) {
            // enable the audio engine if any feature that depends on it was already on
            boolean enableGmae =
                    PreferenceUtil.getBoolean(context, "audio_gapless", true)
                            || PreferenceUtil.getBoolean(context, "audio_replaygain_enabled", false)
                            || PreferenceUtil.getBoolean(context, "audio_crossfade_enabled", false)
                            || PreferenceUtil.getBoolean(context, "audio_dsp_use_gmmp_eq", false);
            PreferenceUtil.putBoolean(context, "audio_gmae_enabled", enableGmae);
        }
    }

    /**
     * With reread false, the XML files are applied only while the flag that
     * PreferenceManager.setDefaultValues records after a run is unset. setDefaultValues only
     * writes keys that have no value yet, so existing settings survive in both cases.
     */
    public static void loadDefaultValues(Context context, boolean reread) {
        if (reread
                || !PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                        .getBoolean("_has_set_default_values", false)) {
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_audio, true);
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_general, true);
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_library, true);
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_now_playing, true);
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_playlists, true);
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_queue, true);
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_scanner, true);
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_search, true);
            PreferenceManager.setDefaultValues(context.getApplicationContext(), R.xml.prefs_ui, true);
        }
    }

    /**
     * A null context makes this a silent no-op, like the other setters that take a context.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return context != null
                ? PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def)
                : def;
    }

    public static String getString(Context context, String key, String def) {
        return context != null
                ? PreferenceManager.getDefaultSharedPreferences(context).getString(key, def)
                : def;
    }

    /**
     * Throws NumberFormatException when the stored string, or the default, is not a decimal
     * integer. With a null context the default itself is parsed, so "10" gives 10.
     */
    public static int getStringAsInt(Context context, String key, String def) {
        if (context != null) {
            return getStringAsInt(PreferenceManager.getDefaultSharedPreferences(context), key, def);
        } else {
            return Integer.parseInt(def);
        }
    }

    /**
     * No null check here: sharedPrefs must be non-null.
     */
    public static int getStringAsInt(SharedPreferences sharedPrefs, String key, String def) {
        return Integer.parseInt(sharedPrefs.getString(key, def));
    }

    /**
     * Never returns null: a missing key or a null context yields a new empty set.
     */
    public static Set getStringSet(Context context, String key) {
        return context != null
                ? PreferenceManager.getDefaultSharedPreferences(context).getStringSet(key, new HashSet())
                : new HashSet();
    }

    public static int getInt(Context context, String key, int def) {
        return context != null
                ? PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def)
                : def;
    }

    public static float getFloat(Context context, String key, float def) {
        return context != null
                ? PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, def)
                : def;
    }

    public static long getLong(Context context, String key, long def) {
        return context != null
                ? PreferenceManager.getDefaultSharedPreferences(context).getLong(key, def)
                : def;
    }

    /**
     * Writes to whatever preferences file is passed in, which need not be the default one that the
     * overloads taking a context use.
     */
    public static void putBoolean(SharedPreferences sharedPrefs, String key, boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static void putString(SharedPreferences sharedPrefs, String key, String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet(Context context, String key, Set values) {
        if (context != null) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putStringSet(key, values);
            editor.apply();
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static void putInt(SharedPreferences sharedPrefs, String key, int value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        if (context != null) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * A null context skips registration; the same listener instance must later be passed to
     * unregisterListener to stop notifications.
     */
    public static void registerListener(Context context,
                                        SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .registerOnSharedPreferenceChangeListener(listener);
        }
    }

    public static void unregisterListener(Context context,
                                          SharedPreferences.OnSharedPreferenceChangeListener listener) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

}
