package prirelor.gmmp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;

import org.junit.Test;

import prirelor.gmmp.util.codec.Base64;

/**
 * The trial file and the unlocker signature check are stored and compared as standard Base64.
 */
public class Base64Test {
    private static final Charset ASCII = Charset.forName("US-ASCII");

    @Test
    public void encodesAndDecodesStandardBase64() {
        // RFC 4648 test vectors, with one and two padding characters.
        assertEquals("Zg==", Base64.encode("f".getBytes(ASCII)));
        assertEquals("Zm8=", Base64.encode("fo".getBytes(ASCII)));
        assertEquals("Zm9vYmFy", Base64.encode("foobar".getBytes(ASCII)));
        assertArrayEquals("fooba".getBytes(ASCII), Base64.decode("Zm9vYmE="));

        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        assertArrayEquals(bytes, Base64.decode(Base64.encode(bytes)));
        // Line breaks, as in a file read line by line, are skipped.
        assertArrayEquals("foobar".getBytes(ASCII), Base64.decode("Zm9v\nYmFy\n"));
    }
}
