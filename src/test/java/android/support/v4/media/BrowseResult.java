/*
 * Test subclass that records whatever the service sends instead of delivering it to a client.
 */
package android.support.v4.media;

import java.util.List;

/** A media-browser result a test can hand to onLoadChildren and read back (its constructor is package-private). */
public class BrowseResult extends MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> {
    /**
     * Volatile, so a result sent on one thread is seen by a test reading it on another.
     */
    public volatile List<MediaBrowserCompat.MediaItem> items;

    public BrowseResult() {
        super("test");
    }

    @Override
    void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
        items = result;
    }
}
