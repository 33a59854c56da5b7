package prirelor.gmmp.audioengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.logging.Level;

/**
 * A file's tags, embedded art and audio properties, read and written through jaudiotagger. Text
 * fields read "" when absent; numbers read 0. Rating is 0..10 (stars x 2).
 */
public class Tag {
    // held, so the level set here stays in force
    private static final java.util.logging.Logger TAGGER_LOG = java.util.logging.Logger.getLogger("org.jaudiotagger");

    static {
        TAGGER_LOG.setLevel(Level.OFF);
    }

    private final String path;
    private AudioFile audioFile;
    private org.jaudiotagger.tag.Tag tag;

    public Tag(String path) {
        this(path, false);
    }

    public Tag(String path, boolean forWriting) {
        this.path = path;
        open(path, null);
    }

    /**
     * Opens the file behind an open descriptor (as TagWriter hands it on).
     */
    public Tag(int fd, String ext, boolean forWriting) {
        String target = null;
        try {
            target = new File("/proc/self/fd/" + fd).getCanonicalPath();
        } catch (Exception ignored) {
        }
        this.path = target;
        open(target, ext);
    }

    private void open(String path, String ext) {
        if (path == null)
            return;
        try {
            File file = new File(path);
            audioFile = ext != null ? AudioFileIO.readAs(file, ext) : AudioFileIO.read(file);
            tag = audioFile.getTag();
        } catch (Throwable e) {
            audioFile = null;
            tag = null;
        }
    }

    public boolean isValid() {
        return audioFile != null;
    }

    public void close() {
    }

    public boolean save() {
        if (audioFile == null || tag == null)
            return false;
        try {
            audioFile.commit();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getFilename() {
        return path == null ? "" : path;
    }

    private String get(FieldKey key) {
        try {
            String value = tag == null ? null : tag.getFirst(key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    private int getInt(FieldKey key) {
        String value = get(key).trim();
        // "3/12" track numbers and "2004-05-01" dates keep their leading number
        int end = 0;
        while (end < value.length() && Character.isDigit(value.charAt(end)))
            end++;
        try {
            return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void set(FieldKey key, String value) {
        try {
            if (tag == null && audioFile != null) {
                tag = audioFile.getTagOrCreateAndSetDefault();
            }
            if (tag == null)
                return;
            if (value == null || value.isEmpty())
                tag.deleteField(key);
            else
                tag.setField(key, value);
        } catch (Exception e) {
            // fields a format cannot hold are left as they are
        }
    }

    public String getArtist() { return get(FieldKey.ARTIST); }
    public String getAlbumArtist() { return get(FieldKey.ALBUM_ARTIST); }
    public String getAlbum() { return get(FieldKey.ALBUM); }
    public String getTrackName() { return get(FieldKey.TITLE); }
    public String getGenre() { return get(FieldKey.GENRE); }
    public String getComment() { return get(FieldKey.COMMENT); }
    public String getComposer() { return get(FieldKey.COMPOSER); }
    public String getLyrics() { return get(FieldKey.LYRICS); }

    public String getCuesheet() {
        try {
            String value = tag == null ? null : tag.getFirst("CUESHEET");
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public int getYear() { return getInt(FieldKey.YEAR); }
    public int getTrackNo() { return getInt(FieldKey.TRACK); }

    public Integer getDiscNumber() {
        int disc = getInt(FieldKey.DISC_NO);
        return disc > 0 ? disc : null;
    }

    public void setArtist(String value) { set(FieldKey.ARTIST, value); }
    public void setAlbumArtist(String value) { set(FieldKey.ALBUM_ARTIST, value); }
    public void setAlbum(String value) { set(FieldKey.ALBUM, value); }
    public void setTrackName(String value) { set(FieldKey.TITLE, value); }
    public void setGenre(String value) { set(FieldKey.GENRE, value); }
    public void setComment(String value) { set(FieldKey.COMMENT, value); }
    public void setTrackNo(int value) { set(FieldKey.TRACK, value > 0 ? String.valueOf(value) : null); }
    public void setYear(int value) { set(FieldKey.YEAR, value > 0 ? String.valueOf(value) : null); }
    public void setDiscNumber(int value) { set(FieldKey.DISC_NO, value > 0 ? String.valueOf(value) : null); }

    /**
     * ID3 keeps the rating as a POPM byte (0..255); other formats keep 0..100.
     */
    public int getRating() {
        int raw = getInt(FieldKey.RATING);
        int scale = tag instanceof AbstractID3v2Tag ? 255 : 100;
        return Math.round(Math.min(raw, scale) * 10f / scale);
    }

    public void setRating(int rating) {
        int scale = tag instanceof AbstractID3v2Tag || (tag == null && path != null && path.toLowerCase().endsWith(".mp3")) ? 255 : 100;
        set(FieldKey.RATING, String.valueOf(Math.round(Math.max(0, Math.min(10, rating)) * scale / 10f)));
    }

    public int getLength() {
        AudioHeader header = audioFile == null ? null : audioFile.getAudioHeader();
        return header == null ? 0 : header.getTrackLength();
    }

    public int getBitrate() {
        AudioHeader header = audioFile == null ? null : audioFile.getAudioHeader();
        return header == null ? 0 : (int) header.getBitRateAsNumber();
    }

    public int getSampleRate() {
        AudioHeader header = audioFile == null ? null : audioFile.getAudioHeader();
        return header == null ? 0 : header.getSampleRateAsNumber();
    }

    public boolean hasAlbumArt() {
        byte[] raw = getAlbumArtRaw();
        return raw != null && raw.length > 0;
    }

    public byte[] getAlbumArtRaw() {
        try {
            Artwork artwork = tag == null ? null : tag.getFirstArtwork();
            return artwork == null ? null : artwork.getBinaryData();
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getAlbumArt() {
        byte[] raw = getAlbumArtRaw();
        return raw == null ? null : BitmapFactory.decodeByteArray(raw, 0, raw.length);
    }

    /**
     * The codec inside an mp4 or ogg container: 1 ALAC, 2 Vorbis, 3 Opus, 0 anything else.
     */
    public static int getAudioCodec(String path) {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[(int) Math.min(in.length(), 1 << 18)];
            in.readFully(head);
            String text = new String(head, "ISO-8859-1");
            if (text.startsWith("OggS")) {
                if (text.contains("OpusHead"))
                    return 3;
                if (text.contains("\u0001vorbis"))
                    return 2;
            } else if (text.contains("alac")) {
                return 1;
            }
        } catch (Exception e) {
            // unreadable: keep the extension
        }
        return 0;
    }
}
