/*
 * Turns the PCM that an AudioPlayer hands to onAudioProcessed into a blocking InputStream, using
 * two half-second RingBuffers as a double buffer. The player thread fills writeBuffer. When that
 * buffer is full, the thread wakes the reader through mDataReady and waits on mBuffersSwapped
 * until read() swaps the two buffers. All shared state is guarded by mBufferLock. close() makes
 * read() return -1 until reset() is called, and after playback completes read() returns silence
 * instead of blocking.
 */
package prirelor.gmmp.stream;

import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HttpAudioStream extends InputStream implements AudioPlayer.OnAudioProcessedListener, AudioPlayer.OnPlaybackCompleteListener {

    private AudioPlayer mAudioPlayer;

    private boolean mClosed;

    private boolean mSkipping;

    private boolean mPlaybackComplete;

    private int sampleRate;

    private int channels;

    private int bytesPerSample;

    private Lock mBufferLock;

    private Condition mDataReady;

    private Condition mBuffersSwapped;

    private RingBuffer readBuffer;

    private RingBuffer writeBuffer;

    /**
     * Taps the player's processed PCM; each of the two buffers holds half a second.
     */
    public HttpAudioStream(AudioPlayer player, int sampleRate, int channels, int bytesPerSample) {
        mAudioPlayer = player;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bytesPerSample = bytesPerSample;
        mBufferLock = new ReentrantLock();
        mDataReady = mBufferLock.newCondition();
        mBuffersSwapped = mBufferLock.newCondition();
        // Each buffer holds half a second: at 44100 Hz with 2 channels and 2 bytes per sample,
        // 44100*2*2/2 = 88200 bytes.
        readBuffer = new RingBuffer(sampleRate * channels * bytesPerSample / 2);
        writeBuffer = new RingBuffer(sampleRate * channels * bytesPerSample / 2);
        player.setOnAudioProcessedListener(this);
        player.setOnPlaybackCompleteListener(this);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() {
        // Single-byte reads always report end of stream; data is delivered only through
        // read(byte[], int, int).
        return -1;
    }

    @Override
    public void onAudioProcessed(byte[] buffer) {
        mBufferLock.lock();
        if(!mSkipping) {
            int l = writeBuffer.write(buffer,0);
            if (writeBuffer.free() == 0) {
                // Rewinding leaves filled at the full size, so after the swap available() reports
                // the whole buffer to the reader.
                writeBuffer.rewind();
                mDataReady.signal();
                try {
                    // await releases mBufferLock until read() swaps the buffers or another method
                    // signals. The bytes that did not fit then go into the buffer just handed
                    // back.
                    mBuffersSwapped.await();
                } catch (InterruptedException e) {
                    Logger.e("HttpAudioStream", e);
                }
                if ((buffer.length - l) > 0) {
                    writeBuffer.write(buffer, l);
                }
            }
        }
        mBufferLock.unlock();
    }

    public void release() {
        mAudioPlayer.setOnAudioProcessedListener(null);
        mAudioPlayer = null;
        try {
            ((InputStream) this).close();
        } catch (IOException e) {
            Logger.e("HttpAudioStream", e);
        }
    }

    @Override
    public void close() {
        Logger.d("HttpAudioStream", "close");
        mBufferLock.lock();
        mClosed = true;
        mBuffersSwapped.signal();
        mDataReady.signal();
        mBufferLock.unlock();
    }

    @Override
    public int read(byte[] buffer, int offset, int len) {

        if (buffer == null) {
            throw new NullPointerException();
        } else if (offset < 0 || len < 0 || len > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        int bytesReceived = 0;

        mBufferLock.lock();

        try {

            if (readBuffer.available() == 0) {

                if (writeBuffer.free() != 0) {
                    // Once playback has completed and no full buffer is waiting, the call returns
                    // len zero bytes instead of blocking, so the stream never ends on its own.
                    if(mPlaybackComplete) {
                        Arrays.fill(buffer, offset, offset + len, (byte)0);
                        mBufferLock.unlock();
                        return len;
                    }
                    mDataReady.await();
                }

                // The drained buffer is emptied and handed to the producer, which is woken from
                // its wait in onAudioProcessed.
                final RingBuffer tmp = readBuffer;
                tmp.reset();
                readBuffer = writeBuffer;
                writeBuffer = tmp;

                mBuffersSwapped.signal();

            }

            // Checked after the swap, so a close() that woke a waiting reader ends the read with
            // -1.
            if (mClosed) {
                mBufferLock.unlock();
                return -1;
            }




            bytesReceived = Math.min(readBuffer.available(), len);
            readBuffer.read(buffer, offset, bytesReceived);
            if(bytesReceived < len) {
                Logger.d("HttpAudioStream", "bytes read = " + bytesReceived + " wanted = " + len);
            }


        } catch (Exception e) {
            Logger.e("HttpAudioStream", e);
        }

        mBufferLock.unlock();

        return bytesReceived;
    }

    @Override
    public void reset() {
        mBufferLock.lock();
        mClosed = false;
        mBufferLock.unlock();
    }

    @Override
    public long skip(long byteCount) {

        Logger.d("HttpAudioStream", "Skip: " + byteCount);

        if (byteCount <= 0) {
            return 0;
        }

        // Integer division runs first. For example, 352800 bytes at 44100 Hz and 2 bytes per
        // sample gives 352800/44100 = 8, times 500 = 4000, over 2 = 2000 ms. Any count below
        // sampleRate gives 0.
        long ms = (byteCount/(long)sampleRate*500L)/(long)bytesPerSample;

        mBufferLock.lock();
        mSkipping = true;
        mBuffersSwapped.signal();
        mBufferLock.unlock();

        // The lock is not held across pause and seekTo, so onAudioProcessed calls made meanwhile
        // are not blocked on it; they drop their data while mSkipping is set.
        mAudioPlayer.pause();
        mAudioPlayer.seekTo((int)ms);

        mBufferLock.lock();
        readBuffer.reset();
        writeBuffer.reset();
        mSkipping =false;

        mBuffersSwapped.signal();
        mBufferLock.unlock();

        mAudioPlayer.start();

        return byteCount;

    }

    public int bytesPerSecond() {
        return (sampleRate*channels*bytesPerSample*2);
    }

    @Override
    public void onPlaybackComplete(AudioPlayer player) {
        mBufferLock.lock();
        mPlaybackComplete = true;
        // A partly filled writeBuffer is rewound and handed to a waiting reader so that its last
        // bytes are not left unread.
        if(writeBuffer.free() > 0)
        {
            // fill the rest with silence
            writeBuffer.fill((byte)0);
            writeBuffer.rewind();
            mDataReady.signal();
        }
        // Unblock the producer waiting for a buffer swap
        mBuffersSwapped.signal();
        mBufferLock.unlock();
    }
}
