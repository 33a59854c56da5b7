/*
 * Builds display text from a user template in two ways. format(Context, String) swaps each token
 * for its localized label, for showing the template itself. The long format swaps each token for
 * the current track's value. TOKENS and LABELS drive the first form, while the second lists the
 * same tokens in its own replace chain, so a new token has to be added in both places.
 */
package prirelor.gmmp.util;

import android.content.Context;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;

import java.io.File;
import java.util.Locale;

/**
 * Fills the current track's tokens (%ar%, %tr%, ... as the custom metadata legend lists them) in a
 * user's text template. The next-track, rating, play count and last played tokens are left for
 * the caller.
 */
public class TagFormatter {

    /**
     * TOKENS[i] is labeled by LABELS[i], so the two arrays must keep the same length and order.
     */
    private static final String[] TOKENS = {"%aa%", "%al%", "%ar%", "%br%", "%co%", "%cp%", "%dn%", "%du%",
            "%ext%", "%fl%", "%fn%", "%fs%", "%ge%", "%sr%", "%tn%", "%tr%", "%yr%"};

    private static final int[] LABELS = {R.string.album_artist, R.string.album, R.string.artist, R.string.bitrate,
            R.string.comment, R.string.composer, R.string.disc_number, R.string.duration, R.string.file_extension,
            R.string.folder, R.string.filename, R.string.filesize, R.string.genre, R.string.sample_rate,
            R.string.track_num, R.string.trackname, R.string.year};

    /**
     * The template with each token shown by its name, e.g. "%ar% - %al%" gives "Artist - Album".
     */
    public static String format(Context context, String template) {
        String text = template != null ? template : "";
        for (int i = 0; i < TOKENS.length; i++) {
            // String.replace is literal and replaces every occurrence, so "%ar%" written twice
            // gives the label twice.
            text = text.replace(TOKENS[i], context.getString(LABELS[i]));
        }
        return text;
    }

    /**
     * The template with the track's values. An empty album artist shows the artist; duration is
     * in seconds; a null tag leaves bitrate, disc number, file size and sample rate empty.
     */
    public static String format(String template, String artist, String albumArtist, String title, int trackNo,
                                int duration, String comment, Tag tag, String fileName, String folder,
                                String album, String genre, int year, String composer) {
        if (template == null) {
            return "";
        }
        // A null extension shows as empty; otherwise it is upper-cased, e.g. "song.flac" shows
        // FLAC.
        String extension = StringUtil.getFileExtension(fileName);
        String bitrate = "";
        String discNumber = "";
        String fileSize = "";
        String sampleRate = "";
        if (tag != null) {
            // A bitrate or sample rate of zero or below counts as unknown and shows as empty.
            bitrate = tag.getBitrate() > 0 ? tag.getBitrate() + " kbps" : "";
            discNumber = tag.getDiscNumber() != null ? String.valueOf(tag.getDiscNumber()) : "";
            sampleRate = tag.getSampleRate() > 0 ? tag.getSampleRate() + " Hz" : "";
            if (tag.getFilename() != null) {
                File file = new File(tag.getFilename());
                // The size is in units of 1048576 bytes, with one decimal and a "." separator from
                // Locale.US. E.g. 5,347,737 bytes gives "5.1 MB"; a file that does not exist gives
                // an empty value.
                fileSize = file.exists() ? String.format(Locale.US, "%.1f MB", file.length() / 1048576.0) : "";
            }
        }
        // Each replace works on the previous result. %tn% and %yr% show as empty for 0, and
        // duration is passed to StringUtil.formatTime unchanged.
        return template.replace("%aa%", nonNull(albumArtist == null || "".equals(albumArtist) ? artist : albumArtist))
                .replace("%al%", nonNull(album))
                .replace("%ar%", nonNull(artist))
                .replace("%br%", bitrate)
                .replace("%co%", nonNull(comment))
                .replace("%cp%", nonNull(composer))
                .replace("%dn%", discNumber)
                .replace("%du%", StringUtil.formatTime(duration))
                .replace("%ext%", extension != null ? extension.toUpperCase(Locale.US) : "")
                .replace("%fl%", nonNull(folder))
                .replace("%fn%", nonNull(fileName))
                .replace("%fs%", fileSize)
                .replace("%ge%", nonNull(genre))
                .replace("%sr%", sampleRate)
                .replace("%tn%", trackNo > 0 ? String.valueOf(trackNo) : "")
                .replace("%tr%", nonNull(title))
                .replace("%yr%", year > 0 ? String.valueOf(year) : "");
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
