/*
 * Glide fetcher that reads the picture bytes embedded in an audio file's tag and serves them as an
 * in-memory stream, using the art source's raw key as its id.
 */
package prirelor.gmmp.data.art.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import prirelor.gmmp.audioengine.Tag;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class EmbeddedArtFetcher implements DataFetcher<InputStream> {
    private final String key;
    private final ArtSource source;
    private byte[] albumArt;

    @Override
    public InputStream loadData(Priority priority) {
        return openStream(priority);
    }

    public EmbeddedArtFetcher(ArtSource source, String rawKey) {
        this.source = source;
        this.key = rawKey;
    }

    public InputStream openStream(Priority priority) {

        // The bytes are read once and kept until cleanup, so a second open reuses them; the tag is
        // closed right after reading.
        if (albumArt == null) {
            Tag fileTag = new Tag(source.getFilePath(), true);
            albumArt = fileTag.getAlbumArtRaw();
            fileTag.close();
        }

        if (albumArt != null)
            return new ByteArrayInputStream(albumArt);

        // A file with no embedded picture yields null instead of an exception.
        return null;
    }

    @Override
    public void cleanup() {
        albumArt = null;
    }

    @Override
    public String getId() {
        return key;
    }

    @Override
    public void cancel() {

    }
}
