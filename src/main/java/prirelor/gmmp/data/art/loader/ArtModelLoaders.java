/*
 * Registers two model loader factories on the app's Glide instance, so Glide can turn ArtSource
 * and AlbumArtRequest models into image input streams. Each factory builds a new loader whenever
 * Glide asks and has nothing to tear down.
 */
package prirelor.gmmp.data.art.loader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import prirelor.gmmp.data.art.AlbumArtRequest;

import java.io.InputStream;

/**
 * Registers the app's album art models with Glide: ArtSource (a stored art path or embedded art
 * key) and AlbumArtRequest (art looked up when shown). Called once where the app starts.
 */
public class ArtModelLoaders {
    public static void register(Context context) {
        // The factories outlive this call, so they keep the application context rather than the
        // one passed in.
        final Context appContext = context.getApplicationContext();
        Glide glide = Glide.get(appContext);

        glide.register(ArtSource.class, InputStream.class, new ModelLoaderFactory<ArtSource, InputStream>() {
            @Override
            public ModelLoader<ArtSource, InputStream> build(Context c, GenericLoaderFactory factories) {
                // The context Glide passes to build is ignored in favour of the captured
                // application context.
                return new AlbumArtModelLoader(appContext);
            }

            @Override
            public void teardown() {
            }
        });

        glide.register(AlbumArtRequest.class, InputStream.class, new ModelLoaderFactory<AlbumArtRequest, InputStream>() {
            @Override
            public ModelLoader<AlbumArtRequest, InputStream> build(Context c, GenericLoaderFactory factories) {
                return new LocalArtLoader(appContext);
            }

            @Override
            public void teardown() {
            }
        });
    }
}
