/*
 * Stand-in for the client library of an outside lyrics app (obfuscated com.c.a.a_2), which cannot be
 * had here. It answers as that library answers when the lyrics app is not installed: no lyrics
 * service can be reached, and a search gets no response.
 */
package com.c.a;

import android.content.Context;

public class a_2 {
    /** Whether the lyrics app can be asked for lyrics. */
    public static boolean a(Context context) {
        return false;
    }

    /** Searches the lyrics app for a track (title, artist, album, uri): no app, so no response. */
    public static b_2 a(Context context, String title, String artist, String album, String uri) {
        return null;
    }
}
