/*
 * Saves the app's default SharedPreferences to a Java-serialized map under a gmmp folder on
 * external storage, and loads it back. Export writes the whole getAll() map with an
 * ObjectOutputStream. Import reads it through an ObjectInputStream that resolves only the classes
 * allowed by isBackupClass, clears the current preferences, then puts each entry back by its
 * runtime type. Both methods log any failure, return false for it, and close the stream they
 * opened.
 */
package prirelor.gmmp.data.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import prirelor.gmmp.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PreferencesBackup {
    public static boolean exportPreferences(Context context)
    {
        boolean success = false;

        ObjectOutputStream output = null;

        try {
            // When storage is not mounted, nothing is written and false is returned.
            if (Environment.getExternalStorageState().equals("mounted")) {

                File dir = new File(Environment.getExternalStorageDirectory(), "/gmmp/");
                // The mkdirs result is ignored; if the folder can't be made, opening the stream
                // below throws and the catch returns false.
                dir.mkdirs();

                File backupFile = new File(dir, "prefs.bak");

                // Opening the stream truncates any earlier backup file.
                output = new ObjectOutputStream(new FileOutputStream(backupFile));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                // The stream holds the values as stored, which import maps back by type: Boolean,
                // Float, Integer, Long, String and string sets.
                output.writeObject(prefs.getAll());

                // Set only after writeObject returns; a failure while flushing or closing in
                // finally is logged but does not turn it back to false.
                success = true;
            }
        } catch (Exception e) {
            Logger.logException("LocalBackup", e);
        } finally {
            if (output != null) {
                try {
                    // Flushing before close pushes buffered object data into the file.
                    output.flush();
                    output.close();
                } catch (Exception e) {
                    Logger.logException("LocalBackup", e);
                }
            }
        }

        return success;
    }

    public static boolean importPreferences(Context context) 
    {
        boolean success = false;

        ObjectInputStream input = null;

        try {
            if (Environment.getExternalStorageState().equals("mounted")) {
                File dir = new File(Environment.getExternalStorageDirectory(), "/gmmp/");
                File backupFile = new File(dir, "prefs.bak");

                // A missing backup file returns false without touching preferences.
                if (backupFile.exists()) {
                    input = new ObjectInputStream(new FileInputStream(backupFile)) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Any class outside the allowed list aborts the read with
                            // InvalidClassException, which the outer catch logs, returning false
                            // before the editor is applied.
                            if (!isBackupClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in preferences backup");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    // Edits stay pending in the editor until apply, so an exception while reading
                    // leaves stored preferences unchanged.
                    SharedPreferences.Editor prefsEd = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // Clearing first makes the result match the backup: once applied, keys absent
                    // from the file are gone.
                    prefsEd.clear();

                    // A top-level object that is not a Map throws ClassCastException, caught
                    // below.
                    Map entries = (Map) input.readObject();
                    for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
                        Map.Entry entry = (Map.Entry)i.next();
                        Object v = entry.getValue();
                        String key = (String)entry.getKey();
                        // Values of any other type are skipped without error.
                        if (v instanceof Boolean) {
                            prefsEd.putBoolean(key, ((Boolean)v).booleanValue());
                        } else if (v instanceof Float) {
                            prefsEd.putFloat(key, ((Float)v).floatValue());
                        } else if (v instanceof Integer) {
                            prefsEd.putInt(key, ((Integer)v).intValue());
                        } else if (v instanceof Long) {
                            prefsEd.putLong(key, ((Long)v).longValue());
                        } else if (v instanceof String) {
                            prefsEd.putString(key, ((String)v));
                        } else if (v instanceof Set) {
                            // Unchecked cast: set elements are taken to be strings.
                            prefsEd.putStringSet(key, (Set<String>) v);
                        }
                    }
                    // apply commits in memory at once and writes to disk asynchronously, so
                    // success is reported before the file write finishes.
                    prefsEd.apply();

                    success = true;
                }
            }
        } catch (Exception e) {
            Logger.logException("LocalBackup", e);
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (Exception e2) {
                    Logger.logException("LocalBackup", e2);
                }
        }
        return success;
    }

    private static boolean isBackupClass(String name)
    {
        // Number is listed because a serialized Integer, Float or Long also names its superclass,
        // which passes through resolveClass.
        return name.equals("java.util.HashMap")
                || name.equals("java.util.HashSet")
                || name.equals("java.lang.Number")
                || name.equals("java.lang.Boolean")
                || name.equals("java.lang.Float")
                || name.equals("java.lang.Integer")
                || name.equals("java.lang.Long")
                || name.equals("java.lang.String");
    }
}
