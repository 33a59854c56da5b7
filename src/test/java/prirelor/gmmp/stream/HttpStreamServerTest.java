/*
 * Runs HttpStreamServer and fetches from it over the loopback address with HttpURLConnection. The
 * tests cover the playing file and its art, a byte range, a 404 for missing art, and live PCM from
 * an AudioPlayer. A class rule wraps the whole class around the stream port. Each test writes a
 * fresh 200000-byte track, and the server is stopped after every test so the next one starts
 * clean.
 */
package prirelor.gmmp.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.audioengine.AudioPlayerTest;

/**
 * The stream server as CastPlayer starts it, fetched over this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStreamServerTest {
    /**
     * As a ClassRule it runs once around all tests of the class, which all connect to port 9999.
     */
    @ClassRule
    public static final ExternalResource port = StreamPort.lock();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpStreamServer server;
    private byte[] content;
    private File track;

    @Before
    public void setUp() throws Exception {
        content = new byte[200000];
        // Seed 1 makes the content the same on every run, and random bytes make any offset error
        // in a served range show up in the comparison.
        new Random(1).nextBytes(content);
        track = tmp.newFile("track.mp3");
        try (FileOutputStream out = new FileOutputStream(track)) {
            out.write(content);
        }
        server = new HttpStreamServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the connection without sending it; the request goes out when the response code or
     * body is first read. The 5 s read timeout makes a stalled answer fail the test instead of
     * hanging it.
     */
    private static HttpURLConnection get(String path, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9999" + path).openConnection();
        connection.setReadTimeout(5000);
        if (range != null)
            connection.setRequestProperty("Range", range);
        return connection;
    }

    /**
     * Reads the whole body in 8 KB chunks until read returns no more bytes, then returns
     * everything read.
     */
    private static byte[] body(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void servesThePlayingFileAndItsArt() throws Exception {
        File art = tmp.newFile("art.jpg");
        try (FileOutputStream out = new FileOutputStream(art)) {
            out.write(new byte[]{1, 2, 3});
        }
        server.setFiles(track, art);

        // The id parameter on either path does not change the answer: the track and art set on the
        // server are served.
        HttpURLConnection file = get("/chromecast?id=42", null);
        assertEquals(200, file.getResponseCode());
        assertArrayEquals(content, body(file));
        assertArrayEquals(new byte[]{1, 2, 3}, body(get("/albumart?id=7", null)));
    }

    @Test
    public void honoursARange() throws Exception {
        server.setFiles(track, null);

        // The inclusive range 1000-1999 is 1000 bytes, the same as copyOfRange from 1000 to 2000
        // exclusive, and comes back as 206 Partial Content.
        HttpURLConnection part = get("/chromecast", "bytes=1000-1999");
        assertEquals(206, part.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(content, 1000, 2000), body(part));
    }

    @Test
    public void answersMissingArtWith404() throws Exception {
        server.setFiles(track, null);

        HttpURLConnection art = get("/albumart?id=0", null);
        assertEquals(404, art.getResponseCode());
        // the answer is ended, so the next request is served
        assertEquals(200, get("/chromecast", null).getResponseCode());
    }

    @Test
    public void servesTheEnginesLivePcmThenSilence() throws Exception {
        File wav = AudioPlayerTest.wav(tmp.getRoot(), "a.wav", 1000);
        byte[] file = java.nio.file.Files.readAllBytes(wav.toPath());
        AudioPlayer player = new AudioPlayer();
        player.setAudioSource(wav.getAbsolutePath(), "wav");
        player.prepare();
        HttpAudioStream stream = new HttpAudioStream(player, 44100, 2, 2);
        server.setStream(stream);
        player.start();

        byte[] pcm = body(get("/chromecast", null));
        player.release();

        // The response holds exactly one second of audio, as bytesPerSecond computes it for this
        // stream.
        assertEquals(stream.bytesPerSecond(), pcm.length);
        // The first 44 bytes of the file are the canonical WAV header; the samples after it must
        // open the response unchanged.
        assertArrayEquals(Arrays.copyOfRange(file, 44, file.length), Arrays.copyOfRange(pcm, 0, file.length - 44));
        // After the file's samples run out, the rest of the second is zero-filled, which the last
        // 1000 bytes check.
        assertArrayEquals(new byte[1000], Arrays.copyOfRange(pcm, pcm.length - 1000, pcm.length));
    }
}
