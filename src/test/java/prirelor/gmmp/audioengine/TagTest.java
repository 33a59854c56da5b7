/*
 * Reads and writes tags on real files in a temporary folder, and sniffs the codec from raw
 * headers. The WAV helper from AudioPlayerTest supplies valid audio. Hand-written byte files stand
 * for non-audio and for containers, where the codec is known only from bytes inside the file.
 */
package prirelor.gmmp.audioengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tag reads and writes a real file's tags through jaudiotagger.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsAudioPropertiesAndEmptyFields() throws Exception {
        // A 2000 ms file, so the length, which the test reads in whole seconds, comes out as 2.
        File f = AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 2000);
        Tag tag = new Tag(f.getAbsolutePath());

        assertTrue(tag.isValid());
        assertEquals(2, tag.getLength());
        assertEquals(44100, tag.getSampleRate());
        // 1411 matches 16-bit stereo PCM at 44100 Hz, since 44100 × 32 bits = 1411.2 kbit/s,
        // truncated.
        assertEquals(1411, tag.getBitrate());
        // An untagged file yields an empty artist string, track number 0, a null disc number (an
        // Integer) and no art, so callers must handle null only for the disc.
        assertEquals("", tag.getArtist());
        assertEquals(0, tag.getTrackNo());
        assertNull(tag.getDiscNumber());
        assertFalse(tag.hasAlbumArt());
    }

    @Test
    public void writesTagsThatReadBack() throws Exception {
        File f = AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 500);
        // Opened through the two-argument form. save() has to report true, and close() comes
        // before a fresh Tag reads the same file back.
        Tag tag = new Tag(f.getAbsolutePath(), true);
        tag.setArtist("Artist");
        tag.setTrackName("Title");
        tag.setTrackNo(3);
        tag.setDiscNumber(2);
        tag.setYear(1999);
        tag.setRating(8);
        assertTrue(tag.save());
        tag.close();

        Tag read = new Tag(f.getAbsolutePath());
        assertEquals("Artist", read.getArtist());
        assertEquals("Title", read.getTrackName());
        assertEquals(3, read.getTrackNo());
        // The disc number is boxed, so the expected value is boxed too.
        assertEquals(Integer.valueOf(2), read.getDiscNumber());
        assertEquals(1999, read.getYear());
        assertEquals(8, read.getRating());
    }

    @Test
    public void notAudioIsInvalid() throws Exception {
        // The .mp3 name does not make text valid. Getters on an invalid Tag still return "" and 0
        // rather than throwing.
        File f = tmp.newFile("notes.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("just text".getBytes());
        }
        Tag tag = new Tag(f.getAbsolutePath());
        assertFalse(tag.isValid());
        assertEquals("", tag.getTrackName());
        assertEquals(0, tag.getLength());
    }

    @Test
    public void probesTheCodecInsideOggAndMp4() throws Exception {
        // Each file holds only a header fragment, with dots as filler: the Ogg capture pattern
        // followed by an Opus or Vorbis identification header, or an MP4 ftyp box followed by an
        // stsd entry naming alac.
        File opus = tmp.newFile("a.ogg");
        try (FileOutputStream out = new FileOutputStream(opus)) {
            out.write("OggS\0\2........OpusHead".getBytes("ISO-8859-1"));
        }
        File vorbis = tmp.newFile("b.oga");
        try (FileOutputStream out = new FileOutputStream(vorbis)) {
            out.write("OggS\0\2........\1vorbis".getBytes("ISO-8859-1"));
        }
        File alac = tmp.newFile("c.m4a");
        try (FileOutputStream out = new FileOutputStream(alac)) {
            out.write("\0\0\0\24ftypM4A ....stsd....alac".getBytes("ISO-8859-1"));
        }
        // getAudioCodec is static and reads the contents, because .ogg and .oga must give
        // different answers. The expected codes are 3 for Opus, 2 for Vorbis and 1 for ALAC.
        assertEquals(3, Tag.getAudioCodec(opus.getAbsolutePath()));
        assertEquals(2, Tag.getAudioCodec(vorbis.getAbsolutePath()));
        assertEquals(1, Tag.getAudioCodec(alac.getAbsolutePath()));
    }
}
