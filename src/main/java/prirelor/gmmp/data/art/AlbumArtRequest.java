/*
 * Immutable bundle of what one album art lookup needs: the context, artist, album, known path and
 * album id, plus the ImageView to fill.
 */
package prirelor.gmmp.data.art;

import android.content.Context;
import android.widget.ImageView;

public class AlbumArtRequest {
    public final Context context;
    public final String artist;

    public final ImageView imageView;

    public final String album;

    public final String path;
    public final Long albumId;

    /**
     * Set to true by the only constructor and never changed.
     */
    public final boolean active;

    public AlbumArtRequest(Context context, String artist, ImageView imageView, String album, String path, Long albumId) {
        this.context = context;
        this.artist = artist;
        this.imageView = imageView;
        this.album = album;
        this.path = path;
        this.albumId = albumId;
        this.active = true;
    }
}
