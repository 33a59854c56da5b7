/*
 * Stand-in for com.google.android.gms.common.images.WebImage of Google Play services (not served
 * here): an image by URL, as cast metadata carries it.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        // A null url is stored here as it is, whereas Play services' WebImage throws
        // IllegalArgumentException for a null url.
        this.url = url;
    }
}
