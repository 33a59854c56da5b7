/*
 * Stand-in for the musiXmatch lyrics connector (obfuscated com.e.a.b_2), another program's service
 * that cannot be had here. It answers as when musiXmatch is not installed: binding finds no service,
 * so the connector never becomes bound.
 */
package com.e.a;

import android.app.Activity;

public class b_2 {
    private final Activity activity;
    private boolean bound;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** Whether the connector is bound to the musiXmatch service. */
    public boolean a() {
        return bound;
    }

    /** Binds to the musiXmatch service: it is not installed, so nothing is bound. */
    public void d() {
        bound = false;
    }

    /** Unbinds from the service. */
    public void e() {
        bound = false;
    }

    /** Opens the track's lyrics in musiXmatch: it is not installed, so this fails as the connector does. */
    public void a(String artist, String track, String album) {
        throw new IllegalStateException("musiXmatch lyrics plugin is not installed");
    }
}
