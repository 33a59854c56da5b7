/*
 * Converts between bytes and Base64 text. encode and decode each use a new Codec. Its encodeBlock
 * and decodeBlock pack the input into the bits field and write whole groups to BaseNCodec's
 * buffer, and a final call with a negative length flushes any partial group. VALUES is built once
 * from ALPHABET and maps a character back to its 6-bit value for decoding.
 */
package prirelor.gmmp.util.codec;

import java.nio.charset.Charset;

/**
 * Standard Base64 (RFC 4648 alphabet, "=" padding, no line breaks) over BaseNCodec's buffer.
 */
public class Base64 {

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(Charset.forName("US-ASCII"));

    /**
     * Indexed by ASCII code; -1 marks characters outside the alphabet.
     */
    private static final byte[] VALUES = new byte[128];

    static {
        java.util.Arrays.fill(VALUES, (byte) -1);
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = (byte) i;
        }
    }

    public static String encode(byte[] data) {
        // A new Codec is made for each call because the codec keeps bits, modulus and eof between
        // blocks.
        byte[] encoded = new Codec().encode(data);
        return encoded == null ? null : new String(encoded, Charset.forName("US-ASCII"));
    }

    /**
     * Characters outside the alphabet (line breaks, spaces) are skipped.
     */
    public static byte[] decode(String text) {
        return text == null ? null : new Codec().decode(text.getBytes(Charset.forName("US-ASCII")));
    }

    static class Codec extends BaseNCodec {
        /** Bits not yet written, modulus counts the bytes (encode) or chars (decode) in it. */
        private int bits;

        Codec() {
            super(3, 4, 0, 0);
        }

        @Override
        void encodeBlock(byte[] in, int inPos, int inAvail) {
            if (eof) {
                return;
            }
            // A negative inAvail marks the end of input, and the 8 or 16 leftover bits are padded
            // out to a 4-character group. E.g. "M" (77) leaves bits 77 with modulus 1: 77>>2 = 19
            // gives T, and (77<<4)&0x3f = 16 gives Q, so the result is "TQ==". With modulus 0,
            // nothing is written.
            if (inAvail < 0) {
                eof = true;
                ensureBufferSize(4);
                if (modulus == 1) {
                    buffer[bufferPos++] = ALPHABET[(bits >> 2) & 0x3f];
                    buffer[bufferPos++] = ALPHABET[(bits << 4) & 0x3f];
                    buffer[bufferPos++] = padByte;
                    buffer[bufferPos++] = padByte;
                } else if (modulus == 2) {
                    buffer[bufferPos++] = ALPHABET[(bits >> 10) & 0x3f];
                    buffer[bufferPos++] = ALPHABET[(bits >> 4) & 0x3f];
                    buffer[bufferPos++] = ALPHABET[(bits << 2) & 0x3f];
                    buffer[bufferPos++] = padByte;
                }
                return;
            }
            for (int i = 0; i < inAvail; i++) {
                // bits collects up to 24 bits while modulus runs 1, 2, 0. At 0, the 24 bits are
                // written as four 6-bit characters and cleared.
                bits = (bits << 8) | (in[inPos + i] & 0xff);
                modulus = (modulus + 1) % 3;
                if (modulus == 0) {
                    ensureBufferSize(4);
                    buffer[bufferPos++] = ALPHABET[(bits >> 18) & 0x3f];
                    buffer[bufferPos++] = ALPHABET[(bits >> 12) & 0x3f];
                    buffer[bufferPos++] = ALPHABET[(bits >> 6) & 0x3f];
                    buffer[bufferPos++] = ALPHABET[bits & 0x3f];
                    bits = 0;
                }
            }
        }

        @Override
        void decodeBlock(byte[] in, int inPos, int inAvail) {
            if (eof) {
                return;
            }
            if (inAvail < 0) {
                eof = true;
            }
            for (int i = 0; i < inAvail && !eof; i++) {
                byte b = in[inPos + i];
                // The first "=" ends decoding; anything after it, in this call or later ones, is
                // ignored.
                if (b == padByte) {
                    eof = true;
                    break;
                }
                if (isInAlphabet(b)) {
                    // VALUES[b] is read only after isInAlphabet, which rules out negative bytes
                    // and characters outside the alphabet.
                    bits = (bits << 6) | VALUES[b];
                    modulus = (modulus + 1) % 4;
                    if (modulus == 0) {
                        ensureBufferSize(3);
                        buffer[bufferPos++] = (byte) (bits >> 16);
                        buffer[bufferPos++] = (byte) (bits >> 8);
                        buffer[bufferPos++] = (byte) bits;
                        bits = 0;
                    }
                }
            }
            // Flushes a partial group. Two characters hold 12 bits and give one byte from the top
            // 8; three hold 18 bits and give two bytes. E.g. "TQ==" leaves bits 19<<6|16 = 1232,
            // and 1232>>4 = 77. A single leftover character has too few bits for a byte and is
            // dropped.
            if (eof && modulus != 0) {
                ensureBufferSize(2);
                if (modulus == 2) {
                    buffer[bufferPos++] = (byte) (bits >> 4);
                } else if (modulus == 3) {
                    buffer[bufferPos++] = (byte) (bits >> 10);
                    buffer[bufferPos++] = (byte) (bits >> 2);
                }
                modulus = 0;
            }
        }

        @Override
        protected boolean isInAlphabet(byte value) {
            // The >= 0 check keeps non-ASCII bytes, which are negative in Java, from indexing
            // VALUES.
            return value >= 0 && VALUES[value] != -1;
        }
    }
}
