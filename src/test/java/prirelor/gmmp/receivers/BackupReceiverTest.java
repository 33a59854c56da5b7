/*
 * Exercises PreferencesBackup against a prefs.bak file in the gmmp folder on emulated external
 * storage, along with the broadcast that asks for a backup. setUp mounts storage, creates the
 * folder and takes the default shared preferences. Each test fills these before export and changes
 * them before import, so a restore can be seen. Import must restore the exported map in full and
 * remove keys the backup lacks. A file holding a value of an unexpected class must be rejected
 * without touching the current settings.
 */
package prirelor.gmmp.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import prirelor.gmmp.data.backup.PreferencesBackup;

/**
 * The settings backup and restore, and the backup broadcasts, which stay behind the
 * unlocker check (TrackStatsBackupTest covers the statistics backup).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private File backup;

    @Before
    public void setUp() {
        // Without the mounted state, external storage counts as unavailable to the code under
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "gmmp");
        dir.mkdirs();
        backup = new File(dir, "prefs.bak");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void settingsExportedAndRestored() throws Exception {
        // One value of each scalar type (string, boolean, int, float, long), so the round trip
        // covers every one.
        prefs.edit().putString("gen_repeat_mode", "2").putBoolean("audio_force_mono", true)
                .putInt("audio_playback_tempo", 120).putFloat("audio_autovolume_default_headset", 0.3f)
                .putLong("misc_last", 7L).commit();
        assertTrue(PreferencesBackup.exportPreferences(app));

        // Overwriting one key and adding another shows that import replaces the settings rather
        // than merging, so "other" must be gone afterwards.
        prefs.edit().clear().putString("gen_repeat_mode", "0").putBoolean("other", true).commit();
        assertTrue(PreferencesBackup.importPreferences(app));
        assertEquals("2", prefs.getString("gen_repeat_mode", null));
        assertTrue(prefs.getBoolean("audio_force_mono", false));
        assertEquals(120, prefs.getInt("audio_playback_tempo", 0));
        // A delta of zero requires the float to come back exactly as stored.
        assertEquals(0.3f, prefs.getFloat("audio_autovolume_default_headset", 0), 0f);
        assertEquals(7L, prefs.getLong("misc_last", 0));
        assertFalse(prefs.contains("other"));
    }

    @Test
    public void exportCreatesTheFolderAndStringSetsAreRestored() throws Exception {
        // setUp made the folder, and the app puts its albumart cache in it
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(backup.getParentFile().toPath())) {
            // Paths are deleted deepest first, because walk lists a folder before its contents and
            // a folder can only be deleted once it is empty.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        assertFalse(backup.getParentFile().exists());
        // A string set checks that a value of that type also survives export and import.
        prefs.edit().putStringSet("persisted_ui_permissions2", java.util.Collections.singleton("content://t")).commit();
        assertTrue(PreferencesBackup.exportPreferences(app));
        assertTrue(backup.exists());

        prefs.edit().clear().commit();
        assertTrue(PreferencesBackup.importPreferences(app));
        assertEquals(java.util.Collections.singleton("content://t"),
                prefs.getStringSet("persisted_ui_permissions2", null));
    }

    @Test
    public void backupWithAnUnexpectedClassIsRefused() throws Exception {
        // Written as a serialized map, the same shape as an exported backup, but with a
        // StringBuilder value.
        HashMap<String, Object> entries = new HashMap<>();
        entries.put("gen_repeat_mode", new StringBuilder("2"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(backup))) {
            out.writeObject(entries);
        }
        prefs.edit().putString("gen_repeat_mode", "1").commit();
        // Import returns false and the existing "1" stays, so a refused file changes nothing.
        assertFalse(PreferencesBackup.importPreferences(app));
        assertEquals("1", prefs.getString("gen_repeat_mode", null));
    }

    @Test
    public void backupBroadcastNeedsTheUnlocker() {
        prefs.edit().putString("gen_repeat_mode", "2").commit();
        // The broadcast is delivered on the main looper, so the looper is idled before the log is
        // read.
        app.sendBroadcast(new Intent("prirelor.gmmp.action.BACKUP_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the unlocker the receiver only logs, and no backup file is written.
        assertTrue(ShadowLog.getLogsForTag("BackupReceiver").stream()
                .anyMatch(l -> l.msg.contains("Unlocker is required")));
        assertFalse(backup.exists());
    }
}
