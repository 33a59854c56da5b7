package prirelor.gmmp.data.art.loader;

import android.content.Context;

import com.a.a.d.a.c_2;
import com.a.a.d.c.s;

import prirelor.gmmp.data.art.AlbumArtRequest;

/**
 * Builds a LocalArtFetcher for each AlbumArtRequest model.
 */
public class LocalArtLoader implements s {

    private Context context;

    @Override
    public c_2 a(Object model, int width, int height) {
        // The model must be an AlbumArtRequest; width and height do not affect the fetcher.
        return buildFetcher((AlbumArtRequest) model, width, height);
    }

    public LocalArtLoader(Context context) {
        this.context = context;
    }

    public c_2 buildFetcher(AlbumArtRequest info, int width, int height) {
        return new LocalArtFetcher(context, info);
    }

}
