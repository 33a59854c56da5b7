/*
 * Glide data fetcher that opens an InputStream for one uri through the content resolver and closes
 * it in cleanup. Its cache id is the key given at construction, not the uri.
 */
package prirelor.gmmp.data.art.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an art file or content uri through the content resolver.
 */
public class UriArtFetcher implements DataFetcher<InputStream> {
    private final Context context;
    private final Uri uri;
    private final String key;
    private InputStream stream;

    public UriArtFetcher(Context context, Uri uri, String key) {
        this.context = context;
        this.uri = uri;
        this.key = key;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        // Kept so cleanup can close it; if the open throws, the exception goes to Glide and the
        // field keeps its previous value.
        stream = context.getContentResolver().openInputStream(uri);
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing left to release
            }
            stream = null;
        }
    }

    @Override
    public String getId() {
        // Fetchers with the same key share Glide cache entries even when their uris differ.
        return key;
    }

    @Override
    public void cancel() {
    }
}
