/*
 * Clears the singleton state that would tie one test's database to the next. reset runs
 * finalizers, detaches DataManager's database, closes any GmmlDatabaseHelper instance and zeroes
 * its reference count, all through reflection on private fields. open then installs a new
 * MusicDatabaseSource into DataManager.
 */
package prirelor.gmmp.data;

import android.content.Context;

import java.lang.reflect.Field;

import prirelor.gmmp.data.library.MusicDatabaseSource;

/**
 * gmml.db's helper is a process-wide singleton: a test that leaves a reference open would hand its
 * database to the next test. This drops such a helper before a test opens the library.
 */
public final class TestLibrary {
    private TestLibrary() {
    }

    public static void reset() throws Exception {
        // objects of earlier tests give their references back when finalized
        for (int i = 0; i < 2; i++) {
            System.gc();
            System.runFinalization();
        }
        // Fields are looked up by name, so renaming database, instance or refCount in those
        // classes makes this throw NoSuchFieldException.
        Field database = DataManager.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(DataManager.getInstance(), null);
        Field instance = GmmlDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        GmmlDatabaseHelper old = (GmmlDatabaseHelper) instance.get(null);
        if (old != null) {
            old.close();
        }
        // With no instance and a count of 0, later getInstance and release calls start from
        // nothing.
        instance.set(null, null);
        Field refCount = GmmlDatabaseHelper.class.getDeclaredField("refCount");
        refCount.setAccessible(true);
        refCount.setInt(null, 0);
    }

    /** A fresh library source, installed where the app keeps it. */
    public static MusicDatabaseSource open(Context context) throws Exception {
        reset();
        MusicDatabaseSource library = new MusicDatabaseSource(context);
        DataManager.getInstance().setDatabase(library);
        return library;
    }
}
