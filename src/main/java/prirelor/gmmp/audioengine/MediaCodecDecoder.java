/*
 * Decodes the first audio track of a file into raw PCM byte chunks by reading compressed samples
 * with MediaExtractor and feeding them through a MediaCodec decoder. open must succeed before
 * decode, seek or the getters are useful: it selects the track, configures and starts the codec,
 * then probes once to learn the real output sample rate and channel count. decode cycles input and
 * output buffers until it has a non-empty chunk or reaches end of stream, and seek flushes the
 * codec and repositions the extractor. The eof flag, position and the two Android objects are
 * state shared across calls; destroy releases both objects, after which the duration, sample rate
 * and channel count getters return zero.
 */
package prirelor.gmmp.audioengine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * {@link MediaCodecDecoder} uses Android's {@link MediaCodec} to decode an audio file.
 */
class MediaCodecDecoder {
    private static final String TAG = "MediaCodecDecoder";

    /**
     * Timeout for the dequeue calls; MediaCodec reads it in microseconds, so each wait is at most
     * one millisecond.
     */
    private static final int TIMEOUT = 1000;

    private MediaCodec mediaCodec = null;

    private MediaExtractor extractor = null;

    /**
     * Set by decode on end of stream and by stop, cleared only by seek when a codec exists; while
     * true, decode returns without touching the codec.
     */
    boolean eof = false;

    private int channelCount = 0;

    private int sampleRate = 0;

    /**
     * Microseconds, as stored in the track format; getDuration converts to milliseconds.
     */
    private long duration = 0;

    /**
     * Milliseconds; set exactly by seek and only ever raised by getCurrentPosition.
     */
    private long position = 0;

    MediaCodecDecoder() {
    }

    /**
     * Opens a music file with the given {@code path}.
     */
    int open(String path, int sampleRate, int channels, int bitDepth) {
        // Returns 0 on success and 1 on every failure; the extractor is stored before any step can
        // fail, so destroy can still release it after a failed open.
        MediaFormat mediaFormat = null;

        extractor = new MediaExtractor();

        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            Log.e(TAG, "Error opening " + path, e);
            return 1;
        }

        // Only the first track whose MIME type starts with "audio/" is used; later audio tracks
        // and all other tracks are ignored.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (format != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                mediaFormat = format;
                duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                break;
            }
        }

        if (mediaFormat == null) {
            Log.e(TAG, String.format("Audio track not found in %s", path));
            return 1;
        }

        try {
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);

            mediaCodec = MediaCodec.createDecoderByType(mime);
            mediaCodec.configure(mediaFormat, null, null, 0);

            // The format read right after configure may not match what the codec actually emits,
            // so probe below can replace these values.
            MediaFormat oformat = mediaCodec.getOutputFormat();
            Log.i(TAG, "format : " + oformat);

            this.sampleRate = oformat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = oformat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        } catch (Exception e) {
            Log.e(TAG, "Error creating/configuring mediacodec", e);
            return 1;
        }

        try {
            mediaCodec.start();
            // The probe consumes input samples, and a non-null result is the output format the
            // codec really produces.
            MediaFormat adjustedFormat = probe();

            if (adjustedFormat != null) {
                Log.i(TAG, "adjusted format : " + adjustedFormat);
                this.sampleRate = adjustedFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = adjustedFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            } else {
                Log.i(TAG, "No new format detected, resetting");
                // probe() has already used up input samples, so the codec is reset, configured
                // and started again, and the extractor rewound to make decoding start at the
                // beginning.
                mediaCodec.reset();
                mediaCodec.configure(mediaFormat, null, null, 0);
                mediaCodec.start();
                // Seeking to 0 with SEEK_TO_PREVIOUS_SYNC restarts reading from the first sync
                // sample.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to start media codec", e);
            return 1;
        }

        return 0;
    }

    /**
     * Runs a probe to detect if the {@link MediaCodec} will convert the format of the audio data.
     *
     * @return {@link MediaFormat} that indicates what the media codec will output if it will change the format
     */
    private MediaFormat probe() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        MediaFormat oformat = null;

        do {
            try {
                int iBufId = mediaCodec.dequeueInputBuffer(TIMEOUT);

                if (iBufId < 0) {
                    // In a do-while, continue jumps to the condition, which still holds while
                    // oformat is null, so the loop retries.
                    continue;
                }

                queueInputBuffer(iBufId);

                int oBufId = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);

                if (oBufId < 0) {
                    if (oBufId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        oformat = mediaCodec.getOutputFormat();
                    }
                } else {
                    // A data buffer arriving before any format change ends the probe with null,
                    // which sends open down its reset path.
                    break;
                }
            } catch (Exception e) {
                Log.e(TAG, "Probe error", e);
                // Errors also yield null, so open resets the codec rather than failing.
                return null;
            }
        } while (oformat == null);

        return oformat;
    }

    /**
     * Queues an input buffer for decoding.
     *
     * @param iBufId The id of the input buffer
     */
    private void queueInputBuffer(int iBufId) {
        ByteBuffer iBuf = mediaCodec.getInputBuffer(iBufId);

        // A negative size means the extractor has no more samples.
        int sampleSize = extractor.readSampleData(iBuf, 0);

        if (sampleSize < 0) {
            // An empty buffer flagged end of stream lets the codec drain and later mark its last
            // output buffer the same way.
            mediaCodec.queueInputBuffer(iBufId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            // The extractor is advanced only after its sample has been queued, so no sample is
            // skipped.
            mediaCodec.queueInputBuffer(iBufId, 0, sampleSize, extractor.getSampleTime(), 0);
            extractor.advance();
        }
    }

    /**
     * Stops the decoder.
     */
    boolean stop() {
        try {
            // eof is set first so decode stops using the codec even if stop throws.
            eof = true;

            if (mediaCodec != null) {
                mediaCodec.stop();
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to stop media codec", e);
            return false;
        }
    }

    /**
     * Seeks to the specified time in the stream.
     *
     * @param ms timestamp to seek to in ms
     */
    boolean seek(long ms) {
        try {
            // Storing the requested time lets getCurrentPosition report it even when the extractor
            // lands on an earlier sync sample.
            position = ms;

            if (mediaCodec != null) {
                // Buffers decoded before the seek are dropped, and decoding resumes after an end.
                mediaCodec.flush();
                eof = false;
            }

            if (extractor != null) {
                // Milliseconds to microseconds, e.g. seek(2500) requests 2,500,000 µs; the closest
                // sync sample may be before or after it.
                extractor.seekTo(1000 * ms, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to seek", e);
            return false;
        }
    }

    /**
     * Decodes portions of the file once it has been opened for decoding.
     *
     * @return PCM data
     */
    byte[] decode() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        byte[] output = null;

        try {
            // Output buffers of size 0 keep the loop going; it returns null if eof is already set
            // on entry or an exception occurs.
            while (!eof && (output == null || output.length == 0)) {
                int iBufId = mediaCodec.dequeueInputBuffer(TIMEOUT);

                if (iBufId >= 0) {
                    queueInputBuffer(iBufId);
                }

                int oBufId = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);

                if (oBufId >= 0) {
                    output = readOutputBuffer(oBufId, bufferInfo);
                }

                // The flags come from the last output buffer dequeued, so a final buffer carrying
                // data is returned and eof is set in the same pass.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.i(TAG, "End of stream detected");
                    eof = true;
                }
            }

            return output;
        } catch (Exception e) {
            Log.e(TAG, "Decode error", e);
            return null;
        }
    }

    private byte[] readOutputBuffer(int oBufId, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer oBuf = mediaCodec.getOutputBuffer(oBufId);

        // The bytes are copied out because the codec reuses the buffer once it is released.
        byte[] output = new byte[bufferInfo.size];
        oBuf.get(output);
        oBuf.clear();

        // false means nothing is rendered; the buffer just returns to the codec.
        mediaCodec.releaseOutputBuffer(oBufId, false);
        return output;
    }

    /**
     * Cleans up resources and frees up memory.
     */
    void destroy() {
        try {
            if (extractor != null) {
                extractor.release();
            }

            if (mediaCodec != null) {
                mediaCodec.release();
            }

            // Clearing the fields makes the getters return zero and lets a later open start fresh.
            extractor = null;
            mediaCodec = null;
        } catch (Exception e) {
            Log.e(TAG, "Failed to destroy media codec", e);
        }
    }

    long getCurrentPosition() {
        if (extractor != null) {
            // getSampleTime is in microseconds and -1 past the end, which becomes 0 here, so max
            // keeps the position; e.g. position 3000 with sample time 2,900,000 stays 3000.
            position = Math.max(position, extractor.getSampleTime() / 1000);
        }

        return position;
    }

    long getDuration() {
        if (extractor != null) {
            // E.g. 180,000,000 µs returns 180,000 ms.
            return Math.max(0, duration / 1000);
        }

        return 0;
    }

    int getSampleRate() {
        if (extractor != null) {
            return Math.max(0, sampleRate);
        }

        return 0;
    }

    int getChannelCount() {
        if (extractor != null) {
            return Math.max(0, channelCount);
        }

        return 0;
    }

    /**
     * Does nothing and always returns true; the codec is already started by open.
     */
    boolean start() {
        return true;
    }
}
