/*
 * Writes playable, silent WAV files so tests can scan and tag real audio. tagged first builds the
 * file with wav, then writes artist, album artist, album, title, track number, year and genre
 * through Tag, and fails if the save reports false.
 */
package prirelor.gmmp.data;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import prirelor.gmmp.audioengine.Tag;

/** Real audio files for the library tests: a silent 16-bit stereo WAV, tagged through the app's Tag. */
public final class AudioFiles {
    private AudioFiles() {
    }

    public static File wav(File dir, String name, int seconds) throws Exception {
        dir.mkdirs();
        // PCM data size is 44100 frames a second times 4 bytes a frame (two 16-bit channels). So 1
        // second is 176400 bytes and 10 seconds is 1764000.
        int bytes = 44100 * 4 * seconds;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte little-endian RIFF header. The RIFF size counts everything after its
        // first 8 bytes: 36 header bytes plus the data. Then a 16-byte PCM fmt chunk follows with
        // format 1, 2 channels, 44100 Hz, byte rate 176400, block align 4 and 16 bits per sample.
        header.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(header.array());
            // All-zero samples make the audio silent, and their count alone sets the file's
            // duration.
            out.write(new byte[bytes]);
        }
        return f;
    }

    public static File tagged(File dir, String name, int seconds, String artist, String album, String title,
                       int trackNo, int year, String genre) throws Exception {
        File f = wav(dir, name, seconds);
        Tag tag = new Tag(f.getAbsolutePath(), true);
        tag.setArtist(artist);
        tag.setAlbumArtist(artist);
        tag.setAlbum(album);
        tag.setTrackName(title);
        tag.setTrackNo(trackNo);
        tag.setYear(year);
        tag.setGenre(genre);
        // save reports failure by returning false rather than throwing, so this turns it into an
        // error that names the file.
        if (!tag.save()) {
            throw new IllegalStateException("tag not saved: " + f);
        }
        return f;
    }
}
