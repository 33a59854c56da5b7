/*
 * Glide model loader that maps each AlbumArtRequest to a new LocalArtFetcher bound to the stored
 * context, which is its only state.
 */
package prirelor.gmmp.data.art.loader;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import prirelor.gmmp.data.art.AlbumArtRequest;

import java.io.InputStream;

public class LocalArtLoader implements ModelLoader<AlbumArtRequest, InputStream> {

    private Context context;

    @Override
    public DataFetcher<InputStream> getResourceFetcher(AlbumArtRequest model, int width, int height) {
        // Width and height do not affect the fetcher.
        return buildFetcher(model, width, height);
    }

    public LocalArtLoader(Context context) {
        this.context = context;
    }

    /**
     * A new fetcher per call means fetchers never share the stream each one opens.
     */
    public DataFetcher<InputStream> buildFetcher(AlbumArtRequest info, int width, int height) {
        return new LocalArtFetcher(context, info);
    }

}
