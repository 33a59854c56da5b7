/*
 * Common contract for playlist entries, whether a plain URI or a CUE sheet track: URI, position,
 * length, artist and title, a loaded flag, and an equality test through matches.
 */
package prirelor.gmmp.data.track;

import android.net.Uri;

public interface TrackItem
{
    Uri getUri();

    long getPosition();

    void setPosition(long position);

    int getLength();

    String getArtist();

    String getTitle();

    boolean matches(TrackItem item);

    boolean isLoaded();
}
