/*
 * Describes where a track's album art comes from as one key string: "EMB|<audio path>|<modified
 * time>" for art inside the audio file, or an image path optionally followed by "|<time>". Parsing
 * splits the key into the file path and the embedded flag, and cacheKey rebuilds a key for a given
 * time.
 */
package prirelor.gmmp.data.art.loader;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;
import java.util.regex.Pattern;

public class ArtSource {

    String rawKey;
    String filePath;
    boolean embedded;

    /**
     * A null key leaves filePath null and embedded false.
     */
    public ArtSource(String key) {

        parse(key);
    }

    // Keys of embedded art have the form "EMB|<path>|<modified time>"
    private void parse(String key) {

        this.rawKey = key;

        if (this.rawKey != null) {
            embedded = this.rawKey.startsWith("EMB|");

            // Pattern.quote makes "|" literal because split takes a regex;
            // "EMB|/music/a.flac|1234" gives "/music/a.flac", and "/music/cover.jpg|1234" gives
            // "/music/cover.jpg".
            String[] keys = key.split(Pattern.quote("|"));
            if (embedded)
                filePath = keys[1];
            else
                filePath = keys[0];
        }
    }

    public ArtSource(Context context, String coverPath, TrackItem trackInfo) {

        String filePath = trackInfo.toString();
        Tag tag = new Tag(filePath);
        // Embedded art is chosen when the tag has art and the preference allows it, or whenever no
        // cover path was given.
        if ((tag.hasAlbumArt() && PreferenceUtil.getBoolean(context, "gen_albumart_prefer_embedded", false))
                || coverPath == null) {
            parse(String.format("%s%s|%d", "EMB|", filePath, (new File(filePath)).lastModified()));
        } else {
            parse(coverPath);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /** The file path: the track's for embedded art, the image's for a stored or folder cover. */
    @Override
    public String toString() {
        return filePath;
    }

    public String getRawKey() {
        return rawKey;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    /**
     * For path "/m/a.jpg" and time 42 this gives "/m/a.jpg|42"; embedded sources get the "EMB|"
     * prefix in front.
     */
    public String cacheKey(long modTime) {

        if (embedded)
            return String.format("%s%s|%d", "EMB|", filePath, modTime);

        return String.format("%s|%d", filePath, modTime);
    }

}
