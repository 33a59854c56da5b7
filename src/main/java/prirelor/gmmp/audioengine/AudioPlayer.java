/*
 * Playback runs on one worker thread, created by start. In each loop pass, under the object lock,
 * render reads a chunk from the current Source and handles preloading, end of file, crossfading
 * and sample processing. ensureTrack then matches the AudioTrack to the source format, and the
 * queued listener events are copied out. Outside the lock, the events run and write hands the
 * chunk to the track. Public methods change the shared state under the same lock and call
 * notifyAll to wake the loop. The usual order of calls is setAudioSource, then prepare, then
 * start.
 */
package prirelor.gmmp.audioengine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's player: decodes through MediaCodecDecoder on its own thread and writes 16-bit PCM to
 * an AudioTrack on the given audio session. The next source is opened ahead and switched to without
 * a gap, or faded into. Positions and durations are in seconds. Listeners are called on the
 * player's thread.
 */
public class AudioPlayer {

    public interface OnPlaybackCompleteListener {
        void onPlaybackComplete(AudioPlayer player);
    }

    public interface OnCrossfadeCompleteListener {
        void onCrossfadeComplete(AudioPlayer player);
    }

    public interface OnChapterChangedListener {
        void onChapterChanged(AudioPlayer player);
    }

    public interface OnErrorListener {
        void onError(AudioPlayer player, int code);
    }

    public interface OnAudioProcessedListener {
        void onAudioProcessed(byte[] pcm);
    }

    /**
     * Codes passed to OnErrorListener: the current source failed to decode, the AudioTrack could
     * not be created, or a crossfade could not start or continue.
     */
    static final int ERROR_DECODE = 5;
    static final int ERROR_AUDIOTRACK = 6;
    static final int ERROR_CROSSFADE = 10;

    /**
     * One file being read: its decoder, its format and the read position in ms.
     */
    private static final class Source {
        final String path;
        final int offsetMs;
        final int[] seekTable;
        MediaCodecDecoder decoder;
        int sampleRate;
        int channels;
        double positionMs;
        double durationMs;
        /**
         * Stays true until silence removal finds the first sample at or above the threshold, or
         * until a seek; only silence at the start of a file is cut.
         */
        boolean leading = true;

        Source(String path, int offsetMs, int[] seekTable) {
            this.path = path;
            this.offsetMs = offsetMs;
            this.seekTable = seekTable;
        }

        boolean open() {
            decoder = new MediaCodecDecoder();
            // A non-zero result, or a non-positive rate or channel count, counts as failure, and
            // the decoder is destroyed so nothing is left open.
            if (decoder.open(path, 0, 0, 16) != 0 || decoder.getSampleRate() <= 0 || decoder.getChannelCount() <= 0) {
                decoder.destroy();
                decoder = null;
                return false;
            }
            sampleRate = decoder.getSampleRate();
            channels = decoder.getChannelCount();
            durationMs = decoder.getDuration();
            if (offsetMs > 0)
                seek(offsetMs);
            return true;
        }

        void seek(int ms) {
            decoder.seek(ms);
            // positionMs is set straight to the requested target, so it reflects the request and
            // not the point where the decoder actually landed.
            positionMs = ms;
        }

        /**
         * The next chunk as samples; null at the end of the file. Throws when decoding fails.
         */
        short[] read() {
            byte[] pcm = decoder.decode();
            if (pcm == null) {
                // A null chunk with eof set is a normal end. A null chunk without eof is treated
                // as a decode error, which render and readExact catch.
                if (decoder.eof)
                    return null;
                throw new IllegalStateException("decode error");
            }
            short[] samples = new short[pcm.length / 2];
            ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            // Position advances by frames divided by rate: 4410 shorts of stereo at 44100 Hz are
            // 2205 frames, which adds 50 ms.
            positionMs += samples.length / (double) channels * 1000.0 / sampleRate;
            return samples;
        }

        void close() {
            if (decoder != null) {
                decoder.stop();
                decoder.destroy();
                decoder = null;
            }
        }
    }

    private OnPlaybackCompleteListener completeListener;
    private OnCrossfadeCompleteListener crossfadeListener;
    private OnChapterChangedListener chapterListener;
    private OnErrorListener errorListener;
    /**
     * Volatile because write reads it on the player thread outside the lock, while its setter is
     * not synchronized.
     */
    private volatile OnAudioProcessedListener processedListener;

    private Source current;
    private Source next;
    /**
     * The path prepare opens. It is kept after prepare, so a later prepare without a new
     * setAudioSource reopens the same file.
     */
    private String pendingPath;

    private AudioTrack track;
    private int trackRate;
    private int trackChannels;
    private int sessionId;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;

    private Thread thread;
    private boolean playing;
    private boolean released;
    private long wallStart;
    /**
     * Together with wallStart, it paces output: writtenMs counts the audio handed to the track
     * since wallStart, and write sleeps when that runs ahead of wall time.
     */
    private double writtenMs;

    private boolean dspEnabled;
    private boolean forceMono;
    private float tempo = 1f;
    private int preloadSeconds = 10;
    private boolean autoCrossfade;
    private boolean crossfadeGapless;
    private int crossfadeMs = 1000;
    private int fadeFrames;
    /**
     * -1 when no fade is running; otherwise the number of frames already mixed, out of fadeFrames.
     */
    private int fadePos = -1;
    private boolean replayGainEnabled;
    private float defaultGainDb;
    private boolean silenceRemoval;
    private short silenceThreshold = 512;
    private int playbackPriority;
    /**
     * Used both to size the AudioTrack and as the pacing margin in write, where it is raised to at
     * least 100 ms.
     */
    private int bufferMs = 44;

    /**
     * Listener calls are queued here under the lock and run by the player thread after it has
     * released the lock, so a listener can call this player's synchronized methods.
     */
    private final List<Runnable> events = new ArrayList<>();

    public AudioPlayer() {
    }

    public void setOnPlaybackCompleteListener(OnPlaybackCompleteListener listener) {
        completeListener = listener;
    }

    public void setOnCrossfadeCompleteListener(OnCrossfadeCompleteListener listener) {
        crossfadeListener = listener;
    }

    public void setOnChapterChangedListener(OnChapterChangedListener listener) {
        chapterListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnAudioProcessedListener(OnAudioProcessedListener listener) {
        processedListener = listener;
    }

    // ---- sources

    public synchronized void setAudioSource(String path, String codec) {
        // Closes the current source at once; nothing is opened until prepare is called.
        closeCurrent();
        pendingPath = path;
    }

    public boolean prepare() {
        return prepare(0, null);
    }

    public synchronized boolean prepare(int positionMs, int[] seekTable) {
        // With neither a pending path nor a current source, there is nothing to open.
        if (pendingPath == null && current == null)
            return false;
        String path = pendingPath != null ? pendingPath : current.path;
        // closeCurrent also stops playback and flushes the track, so start has to be called again
        // after prepare.
        closeCurrent();
        Source source = new Source(path, positionMs, seekTable);
        if (!source.open())
            return false;
        current = source;
        pendingPath = path;
        return true;
    }

    public void setNextAudioSource(String path, String codec) {
        setNextAudioSource(path, codec, 0, null);
    }

    public synchronized void setNextAudioSource(String path, String codec, int offsetMs, int[] seekTable) {
        // While a fade is running, next is being mixed in, so it is neither closed nor replaced;
        // the call is then ignored.
        if (next != null && fadePos < 0)
            next.close();
        if (fadePos < 0)
            next = path == null ? null : new Source(path, offsetMs, seekTable);
    }

    // ---- transport

    public synchronized void start() {
        if (current == null || released)
            return;
        playing = true;
        // An existing track is resumed; the first track is created by ensureTrack on the player
        // thread.
        if (track != null)
            track.play();
        // Pacing restarts from now, so time spent paused does not count as audio written ahead.
        wallStart = (System.nanoTime() / 1000000L);
        writtenMs = 0;
        // Only one player thread exists at a time; the thread clears this field itself when it
        // exits after release.
        if (thread == null) {
            thread = new Thread(this::run, "AudioPlayer");
            thread.start();
        }
        notifyAll();
    }

    public synchronized void pause() {
        playing = false;
        if (track != null)
            track.pause();
    }

    public synchronized void stop() {
        stopLocked();
    }

    private void stopLocked() {
        closeCurrent();
        if (next != null)
            next.close();
        next = null;
    }

    /**
     * Stops and drops the current source; a queued next source stays queued.
     */
    private void closeCurrent() {
        playing = false;
        // A next source that is already being mixed in belongs to the fade, so it is closed
        // together with the current one.
        if (fadePos >= 0 && next != null) {
            next.close();
            next = null;
        }
        fadePos = -1;
        // Otherwise samples left over from the fade would be prepended to a later source's first
        // chunk.
        carry = null;
        pendingCarry = null;
        if (current != null)
            current.close();
        current = null;
        if (track != null) {
            track.pause();
            // flush drops audio still buffered in the track, so the old source is not heard after
            // a switch or stop.
            track.flush();
        }
        notifyAll();
    }

    public synchronized void release() {
        stopLocked();
        // Once released, start does nothing and the player thread exits the next time it wakes.
        released = true;
        if (track != null)
            track.release();
        track = null;
        notifyAll();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void seekTo(int ms) {
        if (current == null)
            return;
        current.seek(ms);
        // After a seek, silence removal stops trimming, because playback no longer starts at the
        // beginning of the file.
        current.leading = false;
        if (fadePos >= 0)
            fadePos = fadeFrames;
        if (track != null)
            track.flush();
        wallStart = (System.nanoTime() / 1000000L);
        writtenMs = 0;
    }

    public synchronized double getCurrentPosition() {
        // Positions are kept in ms and returned in seconds, so 90500 ms gives 90.5.
        return current == null ? 0 : current.positionMs / 1000.0;
    }

    public synchronized double getDuration() {
        return current == null ? 0 : current.durationMs / 1000.0;
    }

    // ---- mixing settings

    public synchronized void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        if (track != null)
            track.setStereoVolume(left, right);
    }

    public synchronized void setTempo(float tempo) {
        // Zero or negative values fall back to normal speed.
        this.tempo = tempo > 0 ? tempo : 1f;
    }

    public synchronized void setForceMono(boolean mono) {
        forceMono = mono;
    }

    public void setOpenSLEnabled(boolean enabled) {
        // AudioTrack is the only output here
    }

    public synchronized void setAudioSessionId(int id) {
        sessionId = id;
    }

    public synchronized void setDSPEnabled(boolean enabled) {
        dspEnabled = enabled;
    }

    public synchronized void setPreloadTime(int seconds) {
        preloadSeconds = seconds;
    }

    public synchronized void setCrossfadeEnabled(boolean auto, boolean evenForGapless) {
        autoCrossfade = auto;
        crossfadeGapless = evenForGapless;
    }

    public synchronized void setCrossfadeTime(int ms) {
        crossfadeMs = ms;
    }

    /**
     * Fades from the current source into the queued next source over overlapMs, starting now.
     */
    public synchronized void forceCrossfade(int overlapMs) {
        if (current == null || next == null) {
            // notifyAll wakes a waiting player thread so that the queued error event is delivered.
            postError(ERROR_CROSSFADE);
            notifyAll();
            return;
        }
        startFade(overlapMs);
        // start also creates the player thread if none exists yet.
        if (!playing)
            start();
    }

    public synchronized void setReplayGainEnabled(boolean enabled, boolean preferAlbumGain, float defaultGainDb) {
        replayGainEnabled = enabled;
        this.defaultGainDb = defaultGainDb;
    }

    public synchronized void setSilenceRemovalEnabled(boolean enabled, short threshold) {
        silenceRemoval = enabled;
        silenceThreshold = threshold;
    }

    public void setDecodePriority(int priority) {
    }

    public synchronized void setPlaybackPriority(int priority) {
        playbackPriority = priority;
    }

    public void setDSPPriority(int priority) {
    }

    public synchronized void setBufferSize(int fixed, int size) {
        bufferMs = size;
    }

    // ---- the player thread

    private void post(Runnable event) {
        events.add(event);
    }

    private void postError(int code) {
        post(() -> {
            if (errorListener != null)
                errorListener.onError(this, code);
        });
    }

    /** Whether the source has the current source's sample rate and channel count. */
    private boolean sameFormat(Source source) {
        // Needs a non-null current source.
        return source.sampleRate == current.sampleRate && source.channels == current.channels;
    }

    private void run() {
        try {
            // The priority is read once, when the thread starts; a failure to set it is ignored.
            Process.setThreadPriority(playbackPriority);
        } catch (Throwable ignored) {
        }
        while (true) {
            short[] out;
            AudioTrack target;
            List<Runnable> fired;
            synchronized (this) {
                // Waits only while paused with no events queued, so errors and completion events
                // are delivered even when nothing is playing.
                while (!released && !playing && events.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (released) {
                    thread = null;
                    return;
                }
                // render and ensureTrack run under the lock because they change the shared sources
                // and the track.
                out = playing ? render() : null;
                target = out != null ? ensureTrack() : null;
                fired = new ArrayList<>(events);
                events.clear();
            }
            for (Runnable event : fired)
                event.run();
            // The write runs outside the lock, so a blocking AudioTrack write or a pacing sleep
            // does not hold up the public methods.
            if (out != null && target != null)
                write(target, out);
        }
    }

    private void startFade(int overlapMs) {
        // The next source may not have been opened by preloading yet, so it is opened here. If
        // that fails, it is dropped and no fade starts.
        if (next.decoder == null && !next.open()) {
            next = null;
            postError(ERROR_CROSSFADE);
            return;
        }
        // Mixing is done sample by sample, so both sources need the same rate and channel count.
        // On a mismatch, fadePos stays -1 and playback goes on unfaded.
        if (!sameFormat(next)) {
            postError(ERROR_CROSSFADE);
            return;
        }
        // Fade length in frames: 1000 ms at 44100 Hz gives 44100 frames. It is at least 1, so the
        // ratio in mixFade never divides by zero.
        fadeFrames = Math.max(1, (int) ((long) overlapMs * current.sampleRate / 1000));
        fadePos = 0;
    }

    /**
     * Reads and processes the next chunk; handles the end of a source, the switch to the next one
     * and the fade between the two. Runs under the lock.
     */
    private short[] render() {
        if (current == null) {
            playing = false;
            return null;
        }
        double remaining = current.durationMs - current.positionMs;
        // With the default 10 s preload, the next source is opened once 10 s or less of the
        // current one remain, so its decoder is ready before the switch.
        if (next != null && next.decoder == null && fadePos < 0 && remaining <= preloadSeconds * 1000.0) {
            // one that cannot be opened is dropped; the service meets it again when it plays it
            if (!next.open())
                next = null;
        }
        // An automatic fade lasts exactly the remaining time, so it ends with the file: with 800
        // ms left and crossfadeMs at 1000, an 800 ms fade starts. An unopened next source passes
        // the format test here because startFade opens and checks it. Two files in the same folder
        // are faded only when crossfadeGapless is set.
        if (fadePos < 0 && autoCrossfade && next != null && crossfadeMs > 0 && current.durationMs > 0
                && remaining <= crossfadeMs
                && (next.decoder == null || sameFormat(next))
                && (crossfadeGapless || !sameFolder(current.path, next.path))) {
            startFade((int) Math.max(1, remaining));
        }

        short[] samples;
        // The position before the read, used to find the chapter marks this chunk crosses.
        double before = current.positionMs;
        try {
            samples = current.read();
        } catch (RuntimeException e) {
            playing = false;
            postError(ERROR_DECODE);
            return null;
        }

        if (samples == null) {
            current.close();
            // If a fade is running when the current source ends, the next source takes over at
            // once; the empty chunk keeps the loop going without writing anything.
            if (fadePos >= 0) {
                finishFade();
                return new short[0];
            }
            // Without a fade, playback switches straight to the next source, opening it now if
            // preloading has not.
            if (next != null && (next.decoder != null || next.open())) {
                current = next;
                next = null;
                post(() -> {
                    if (completeListener != null)
                        completeListener.onPlaybackComplete(this);
                });
                return new short[0];
            }
            // With nothing queued, playback stops, and the completion event still fires.
            current = null;
            next = null;
            playing = false;
            post(() -> {
                if (completeListener != null)
                    completeListener.onPlaybackComplete(this);
            });
            return null;
        }

        if (current.seekTable != null) {
            for (int mark : current.seekTable) {
                // A mark counts when it lies in (before, position], so each mark fires once as
                // playback passes it: a mark at 60000 fires on the chunk that moves from 59980 to
                // 60003 ms.
                if (mark > before && mark <= current.positionMs) {
                    post(() -> {
                        if (chapterListener != null)
                            chapterListener.onChapterChanged(this);
                    });
                }
            }
        }

        if (silenceRemoval && current.leading)
            samples = dropSilence(samples, current.channels);

        if (fadePos >= 0)
            samples = mixFade(samples);

        return process(samples, current.channels, current.sampleRate);
    }

    private short[] mixFade(short[] samples) {
        int channels = current.channels;
        // readExact takes exactly as many samples from the next source, keeping the remainder
        // between calls, because the two decoders' chunks need not match in size.
        short[] other = readExact(next, samples.length);
        // A read failure or a format mismatch ends the fade: the current source plays on alone and
        // an error event is queued.
        if (other == null || !sameFormat(next)) {
            fadePos = -1;
            carry = null;
            postError(ERROR_CROSSFADE);
            return samples;
        }
        int frames = samples.length / channels;
        for (int i = 0; i < frames; i++) {
            // A linear ramp in which t is the next source's share: with fadeFrames at 44100, frame
            // 22050 mixes half of each source.
            double t = Math.min(1.0, (fadePos + i) / (double) fadeFrames);
            for (int c = 0; c < channels; c++) {
                int k = i * channels + c;
                samples[k] = (short) Math.max(-32768, Math.min(32767,
                        Math.round(samples[k] * (1 - t) + other[k] * t)));
            }
        }
        fadePos += frames;
        // Once the ramp is complete, the current source is closed and the next one takes over,
        // even if the current one had more audio left.
        if (fadePos >= fadeFrames) {
            current.close();
            finishFade();
        }
        return samples;
    }

    /**
     * Samples read from the fading next source but not yet mixed; they carry over only between
     * readExact calls within one fade.
     */
    private short[] carry;

    /**
     * Exactly count samples of the source, keeping what is left over for the next call; zeros past
     * its end.
     */
    private short[] readExact(Source source, int count) {
        short[] out = new short[count];
        int filled = 0;
        while (filled < count) {
            if (carry == null || carry.length == 0) {
                try {
                    carry = source.read();
                } catch (RuntimeException e) {
                    // null tells mixFade that the read failed; reaching the end of the source
                    // instead leaves the rest of out as zeros.
                    return null;
                }
                if (carry == null)
                    break;
            }
            int n = Math.min(count - filled, carry.length);
            System.arraycopy(carry, 0, out, filled, n);
            filled += n;
            carry = java.util.Arrays.copyOfRange(carry, n, carry.length);
        }
        return out;
    }

    private void finishFade() {
        current = next;
        next = null;
        fadePos = -1;
        // Leftover samples of the new current source move to pendingCarry, so process plays them
        // ahead of the source's next chunk instead of skipping them.
        if (carry != null && carry.length > 0)
            pendingCarry = carry;
        carry = null;
        post(() -> {
            if (crossfadeListener != null)
                crossfadeListener.onCrossfadeComplete(this);
        });
    }

    private short[] pendingCarry;

    private short[] process(short[] samples, int channels, int sampleRate) {
        // Prepends the samples left over from a finished fade.
        if (pendingCarry != null) {
            short[] joined = new short[pendingCarry.length + samples.length];
            System.arraycopy(pendingCarry, 0, joined, 0, pendingCarry.length);
            System.arraycopy(samples, 0, joined, pendingCarry.length, samples.length);
            samples = joined;
            pendingCarry = null;
        }
        if (replayGainEnabled && defaultGainDb != 0) {
            // Converts dB to a linear factor, then clamps each result to 16 bits: -6 dB gives
            // about 0.501 and +6 dB about 1.995.
            double gain = Math.pow(10, defaultGainDb / 20);
            for (int i = 0; i < samples.length; i++)
                samples[i] = (short) Math.max(-32768, Math.min(32767, Math.round(samples[i] * gain)));
        }
        if (forceMono && channels == 2) {
            for (int i = 0; i + 1 < samples.length; i += 2) {
                // Writes the mean of each stereo frame to both channels; integer division
                // truncates toward zero.
                short mid = (short) ((samples[i] + samples[i + 1]) / 2);
                samples[i] = mid;
                samples[i + 1] = mid;
            }
        }
        // Reading the field once means the same instance is both checked and called.
        DspManager dsp = DspManager.active;
        if (dspEnabled && dsp != null)
            samples = dsp.process(samples, channels, sampleRate);
        if (tempo != 1f)
            samples = resample(samples, channels, tempo);
        return samples;
    }

    private short[] dropSilence(short[] samples, int channels) {
        int i = 0;
        // Skips quiet samples from the start of the chunk: with a threshold of 512, values from
        // -511 to 511 are skipped.
        while (i < samples.length && Math.abs(samples[i]) < silenceThreshold)
            i++;
        // Once a loud sample is found, trimming stops for the rest of the file. A chunk that is
        // quiet throughout is dropped whole, and the next chunk is checked.
        if (i < samples.length)
            current.leading = false;
        // Rounds the cut down to a frame boundary so the channels stay aligned: with stereo and i
        // = 7, the kept part starts at 6.
        i -= i % channels;
        return java.util.Arrays.copyOfRange(samples, i, samples.length);
    }

    /**
     * Plays faster or slower by reading the chunk at tempo steps (pitch follows).
     */
    private static short[] resample(short[] samples, int channels, float tempo) {
        int frames = samples.length / channels;
        // Output length scales with 1/tempo: 1000 frames at tempo 1.25 give 800 frames.
        int outFrames = (int) (frames / tempo);
        short[] out = new short[outFrames * channels];
        for (int o = 0; o < outFrames; o++) {
            double pos = o * tempo;
            int i = (int) pos;
            // Interpolates linearly between neighbouring input frames; an index past the last
            // frame is clamped to it.
            double f = pos - i;
            for (int c = 0; c < channels; c++) {
                int a = samples[Math.min(i, frames - 1) * channels + c];
                int b = samples[Math.min(i + 1, frames - 1) * channels + c];
                out[o * channels + c] = (short) Math.round(a + (b - a) * f);
            }
        }
        return out;
    }

    private static boolean sameFolder(String a, String b) {
        File fa = new File(a).getParentFile();
        File fb = new File(b).getParentFile();
        // Only files directly in the same directory match; a path with no parent never matches.
        return fa != null && fa.equals(fb);
    }

    /**
     * The AudioTrack for the current format, rebuilt when the format changes. Runs under the lock.
     */
    private AudioTrack ensureTrack() {
        // With no current source, the last track format is kept, so the existing track is reused.
        int rate = current != null ? current.sampleRate : trackRate;
        int channels = current != null ? current.channels : trackChannels;
        if (track != null && rate == trackRate && channels == trackChannels)
            return track;
        if (track != null)
            track.release();
        track = null;
        try {
            int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            // The buffer is the larger of the platform minimum and bufferMs of audio: 44 ms at
            // 44100 Hz stereo is 1940 frames, or 7760 bytes.
            int min = AudioTrack.getMinBufferSize(rate, config, AudioFormat.ENCODING_PCM_16BIT);
            // a whole number of frames
            int size = Math.max(min, rate * bufferMs / 1000 * channels * 2);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, config, AudioFormat.ENCODING_PCM_16BIT,
                    size, AudioTrack.MODE_STREAM, sessionId);
            track.setStereoVolume(volumeLeft, volumeRight);
            track.play();
            trackRate = rate;
            trackChannels = channels;
            // A fresh track starts empty, so pacing restarts from now.
            wallStart = (System.nanoTime() / 1000000L);
            writtenMs = 0;
        } catch (Exception e) {
            // A failure stops playback and queues an error; the null return makes run skip the
            // write.
            track = null;
            playing = false;
            postError(ERROR_AUDIOTRACK);
        }
        return track;
    }

    /**
     * Hands the chunk to the processed-audio listener and the AudioTrack, then keeps pace with
     * real time when the output does not block (no more than the buffer ahead).
     */
    private void write(AudioTrack target, short[] samples) {
        if (samples.length == 0)
            return;
        byte[] bytes = new byte[samples.length * 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
        OnAudioProcessedListener listener = processedListener;
        // The listener gets the processed bytes before the track does, in the same little-endian
        // 16-bit layout.
        if (listener != null)
            listener.onAudioProcessed(bytes);
        try {
            target.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            // A failed write skips pacing for this chunk.
            return;
        }
        long ahead;
        synchronized (this) {
            // Without a track format there is no rate to convert with, so pacing is skipped.
            if (trackRate <= 0 || trackChannels <= 0)
                return;
            writtenMs += samples.length / (double) trackChannels * 1000.0 / trackRate;
            // ahead is how far the written audio leads wall time beyond the margin: 700 ms written
            // after 500 ms, with a 100 ms margin, sleeps 100 ms.
            ahead = (long) (writtenMs - ((System.nanoTime() / 1000000L) - wallStart)) - Math.max(bufferMs, 100);
        }
        if (ahead > 0) {
            try {
                // The sleep happens outside the lock, so pause, seek and stop are not blocked
                // during it.
                Thread.sleep(ahead);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
