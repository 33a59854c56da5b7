/*
 * Stand-in for the lyrics response of an outside lyrics app's client library (obfuscated com.c.a.b_2):
 * a() is the lyrics text, b() the error code (0 = found).
 */
package com.c.a;

public class b_2 {
    private final String lyrics;
    private final int error;

    public b_2(String lyrics, int error) {
        this.lyrics = lyrics;
        this.error = error;
    }

    public String a() {
        return lyrics;
    }

    public int b() {
        return error;
    }
}
