/*
 * Glide model loader that turns an ArtSource into a stream fetcher: embedded art goes to
 * EmbeddedArtFetcher, and anything else becomes a Uri handed to UriArtFetcher together with the
 * source's raw key.
 */
package prirelor.gmmp.data.art.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.io.InputStream;

public class AlbumArtModelLoader implements ModelLoader<ArtSource, InputStream> {

    private final Context context;

    @Override
    public DataFetcher<InputStream> getResourceFetcher(ArtSource model, int width, int height) {
        return buildFetcher(model, width, height);
    }

    public AlbumArtModelLoader(Context context) {
        this.context = context;
    }

    public DataFetcher<InputStream> buildFetcher(ArtSource info, int width, int height) {
        if (info.isEmbedded())
            return new EmbeddedArtFetcher(info, info.getRawKey());

        Uri coverUri = Uri.parse(info.getFilePath());
        // A plain path like "/sdcard/Music/cover.jpg" parses with no scheme, so it is wrapped as a
        // file Uri; a value that already has a scheme is passed on unchanged.
        if (coverUri.getScheme() == null)
            coverUri = Uri.fromFile(new File(info.getFilePath()));

        return new UriArtFetcher(context, coverUri, info.getRawKey());
    }
}
