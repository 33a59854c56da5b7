/*
 * Stand-in for the client library of an outside lyrics app (obfuscated com.c.a.a_2), which cannot be
 * had here. It asks the package manager whether the lyrics app is installed (the app names no package
 * for it, so the stand-in names it: PACKAGE) and asks the app's lyrics provider for a track's lyrics
 * only when it is; when it is not, no lyrics can be asked for and a search gets no response.
 */
package com.c.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import prirelor.gmmp.util.DeviceUtils;

public class a_2 {
    static final String PACKAGE = "com.lyrics";
    private static final Uri SEARCH = Uri.parse("content://" + PACKAGE + ".provider/lyrics");

    /** Whether the lyrics app can be asked for lyrics: whether it is installed. */
    public static boolean a(Context context) {
        return DeviceUtils.isPackageInstalled(context, PACKAGE);
    }

    /**
     * Searches the lyrics app for a track (title, artist, album, uri): no response when the app is
     * not installed or its provider does not answer, else the lyrics found or error 1 for none.
     */
    public static b_2 a(Context context, String title, String artist, String album, String uri) {
        if (!a(context)) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(SEARCH, null, null,
                new String[]{title, artist, album, uri}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new b_2(cursor.getString(0), 0) : new b_2(null, 1);
        } finally {
            cursor.close();
        }
    }
}
