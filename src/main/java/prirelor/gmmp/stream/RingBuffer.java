package prirelor.gmmp.stream;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One half of the double buffer used for http audio streaming
 */
public class RingBuffer {

    /**
     * Invariant: write() always leaves position equal to filled, so available() is 0 until
     * rewind() moves position back to 0 for reading.
     */
    private ByteBuffer buffer;
    private int filled;

    public RingBuffer(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    /**
     * Copies at most n bytes and advances position; returns 0 when nothing remains.
     */
    public int read(byte[] dst, int offset, int length) {
        // Copy no more than the room left in dst, the requested length
        // and the bytes remaining in the wrapped buffer
        int n = Math.min(Math.min(dst.length - offset, length), buffer.remaining());

        buffer.get(dst, offset, n);

        return n;
    }

    public int available() {
        // Bytes written but not yet read
        return filled - buffer.position();
    }

    public void fill(byte filler) {
        byte[] theArray = buffer.array();
        // fill the rest of the buffer with given value
        Arrays.fill(theArray, buffer.position(), theArray.length - 1, filler);
    }

    public int free() {
        // Space left before the limit
        return buffer.limit() - filled;
    }

    public int write(byte[] src, int offset) {
        int l = Math.min(src.length - offset, buffer.remaining());
        buffer.put(src, offset, l);
        filled = buffer.position();
        return l;
    }

    /**
     * Empties the buffer for writing. rewind() keeps the contents so they can be read again from
     * the start.
     */
    public void reset() {
        buffer.rewind();
        filled = 0;
    }

    public void rewind() {
        buffer.rewind();
    }
}
