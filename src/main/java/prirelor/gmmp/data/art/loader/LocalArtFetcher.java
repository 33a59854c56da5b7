package prirelor.gmmp.data.art.loader;

import android.content.Context;

import com.a.a.d.a.c_2;
import com.a.a.k;

import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.AlbumArtRequest;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Finds album art for a request only when the stream is opened; the key joins album and path with
 * a space, e.g. "Abbey Road /music/x".
 */
public class LocalArtFetcher implements c_2 {
    private final Context context;
    private final AlbumArtRequest info;
    private final String key;

    @Override
    public Object a(k priority) throws FileNotFoundException {
        return openStream(priority);
    }

    public LocalArtFetcher(Context context, AlbumArtRequest info) {
        this.context = context;
        this.info = info;
        this.key = info.album + " " + info.path;
    }

    public InputStream openStream(k priority) throws FileNotFoundException {

        // Auto-download is on unless the preference turns it off.
        String albumArtFilePath = AlbumArtFinder.findAlbumArt(context, info.albumId, info.album, info.path,
                PreferenceUtil.getBoolean2(context, "gen_albumart_autodownload", true), true);

        if (albumArtFilePath != null)
            return new FileInputStream(albumArtFilePath);

        // Null means no art file was found.
        return null;
    }

    @Override
    public String b() {
        return key;
    }

    @Override
    public void a() {

    }

    @Override
    public void c() {

    }
}
