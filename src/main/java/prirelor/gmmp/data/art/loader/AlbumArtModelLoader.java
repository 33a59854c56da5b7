package prirelor.gmmp.data.art.loader;

import android.content.Context;
import android.net.Uri;

import com.a.a.d.a.c_2;
import com.a.a.d.c.s;

import java.io.File;

/**
 * Builds the fetcher for an ArtSource key; embedded keys read the audio file's tag, anything else
 * is opened as a URI.
 */
public class AlbumArtModelLoader implements s {

    private final Context context;

    /**
     * The model must be an ArtSource; any other type throws ClassCastException.
     */
    @Override
    public c_2 a(Object model, int width, int height) {
        return buildFetcher((ArtSource) model, width, height);
    }

    public AlbumArtModelLoader(Context context) {
        this.context = context;
    }

    public c_2 buildFetcher(ArtSource info, int width, int height) {
        if (info.isEmbedded())
            return new EmbeddedArtFetcher(info, info.getRawKey());

        Uri coverUri = Uri.parse(info.getFilePath());
        if (coverUri.getScheme() == null)
            coverUri = Uri.fromFile(new File(info.getFilePath()));

        return new UriArtFetcher(context, coverUri, info.getRawKey());
    }
}
