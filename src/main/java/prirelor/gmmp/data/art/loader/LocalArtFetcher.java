/*
 * Glide fetcher that looks up album art for an AlbumArtRequest through AlbumArtFinder and opens
 * the found image as a file stream; LocalArtLoader creates one per request. The open stream is
 * kept in a field so cleanup can close it once Glide is done with it.
 */
package prirelor.gmmp.data.art.loader;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.AlbumArtRequest;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds album art for a request only when the stream is opened; the key joins album and path (the
 * artist, as AlbumArtBinder fills it) with a space, e.g. "Abbey Road The Beatles".
 */
public class LocalArtFetcher implements DataFetcher<InputStream> {
    private final Context context;
    private final AlbumArtRequest info;
    private final String key;
    private InputStream stream;

    @Override
    public InputStream loadData(Priority priority) throws FileNotFoundException {
        return openStream(priority);
    }

    public LocalArtFetcher(Context context, AlbumArtRequest info) {
        this.context = context;
        this.info = info;
        this.key = info.album + " " + info.path;
    }

    public InputStream openStream(Priority priority) throws FileNotFoundException {

        // The lookup gets the album id, path and album name, the auto-download preference (default
        // true) and a fixed true; a null result means no art was found.
        String albumArtFilePath = AlbumArtFinder.findAlbumArt(context, info.albumId, info.path, info.album,
                PreferenceUtil.getBoolean(context, "gen_albumart_autodownload", true), true);

        // If the file is gone by the time it is opened, FileNotFoundException propagates to Glide
        // through loadData.
        if (albumArtFilePath != null)
            return stream = new FileInputStream(albumArtFilePath);

        return null;
    }

    @Override
    public String getId() {
        return key;
    }

    @Override
    public void cleanup() {
        // Close errors are ignored and the field is reset, so a repeated cleanup does nothing.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            stream = null;
        }
    }

    @Override
    public void cancel() {

    }
}
