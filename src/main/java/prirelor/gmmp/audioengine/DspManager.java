/*
 * Applies a per-sample effect chain to interleaved 16-bit PCM: preamp gain, a cascade of biquad
 * peaking filters, stereo balance, a peak limiter, and last an optional overlap-add time stretch.
 * Setters store clamped values and null the coefficient array. process rebuilds the filters on its
 * next call, and also whenever the sample rate or channel count changes. Filter, limiter and
 * stretch state carry over between process calls, so the buffers of one stream must arrive in
 * order. That state shares the instance monitor with the setters. A static field points at the
 * most recently constructed instance, where players find it.
 */
package prirelor.gmmp.audioengine;

/**
 * The engine's DSP stage: a 2 to 10 band peaking EQ with preamp (dB), balance, a peak limiter and
 * a pitch-corrected tempo. The last one built is the stage every AudioPlayer with DSP enabled
 * applies to the PCM it writes.
 */
public class DspManager {
    /**
     * Set by every constructor, so a second instance replaces the first; volatile so player
     * threads see the new one without locking.
     */
    static volatile DspManager active;

    private int bandCount = 10;
    private int quality = 1;
    /**
     * Always 10 long, but only the first bandCount entries are read or written, so lowering the
     * band count keeps the hidden gains.
     */
    private final double[] gains = new double[10];
    private double preamp;
    private double balance;
    private boolean limiterEnabled;
    private double attackMs = 0;
    private double releaseMs = 500;
    private float tempo = 1f;

    // biquad coefficients (b0 b1 b2 a1 a2) per band and state (x1 x2 y1 y2) per band and channel
    private double[][] coeffs;
    /**
     * Indexed b * channels + c, each entry holding x1 x2 y1 y2; kept across coefficient rebuilds
     * while that shape stays the same, so a gain change does not clear filter history.
     */
    private double[][] state;
    private int filterRate;
    private int filterChannels;
    /**
     * Smoothed limiter gain carried from frame to frame and from call to call; 1 means no
     * reduction.
     */
    private double limiterGain = 1;

    public DspManager() {
        active = this;
    }

    /**
     * Clears the static pointer only if it still refers to this instance, so releasing an older
     * instance cannot unset a newer one.
     */
    public void release() {
        if (active == this)
            active = null;
    }

    /**
     * Flat bands.
     */
    public synchronized void reset() {
        java.util.Arrays.fill(gains, 0);
        // Forces a rebuild on the next process call; filter state is kept.
        coeffs = null;
    }

    public synchronized void setEqualizer(int type, int bands, int sampleRate, int channels, int quality) {
        // Clamped to 2..10, e.g. 15 gives 10 and 1 gives 2, which keeps the bandCount - 1 divisor
        // in the frequency and bandwidth formulas positive.
        bandCount = Math.max(2, Math.min(10, bands));
        this.quality = quality;
        coeffs = null;
    }

    public synchronized double getBandGain(int band) {
        return band >= 0 && band < bandCount ? gains[band] : 0;
    }

    public synchronized void setBandGain(int band, double dB) {
        if (band >= 0 && band < bandCount) {
            // Clamped to plus or minus 12 dB; a band outside the current count is ignored without
            // error.
            gains[band] = Math.max(-12, Math.min(12, dB));
            coeffs = null;
        }
    }

    public synchronized double getPreampGain() {
        return preamp;
    }

    public synchronized void setPreampGain(double dB) {
        preamp = Math.max(-12, Math.min(12, dB));
    }

    public synchronized double getBalance() {
        return balance;
    }

    public synchronized void setBalance(double balance) {
        this.balance = Math.max(-1, Math.min(1, balance));
    }

    public double getBandFreq(int index) {
        return calculateCenterFrequency(index + 1, bandCount);
    }

    /**
     * Bands spread evenly on a log scale from 32 Hz to 16384 Hz; 10 bands fall on octaves.
     */
    public static double calculateCenterFrequency(int band, int bandCount) {
        // Band is 1-based here, while getBandFreq takes a 0-based index; e.g. 4 bands step 3
        // octaves: 32, 256, 2048, 16384 Hz.
        return 32.0 * Math.pow(2, (band - 1) * 9.0 / (bandCount - 1));
    }

    public synchronized void setLimiterEnabled(boolean enabled) {
        limiterEnabled = enabled;
        // Toggling restarts the gain at 1 so an earlier reduction does not carry over.
        limiterGain = 1;
    }

    public synchronized void setLimiterParams(int attackMs, int releaseMs) {
        this.attackMs = attackMs;
        this.releaseMs = releaseMs;
    }

    public synchronized void setTempo(float tempo) {
        this.tempo = tempo;
        // Pending stretch input and the read position are dropped, so the new tempo starts from
        // the next buffer.
        stretchIn = new short[0];
        stretchPos = 0;
    }

    private void buildFilters(int sampleRate, int channels) {
        coeffs = new double[bandCount][];
        if (state == null || filterChannels != channels || state.length != bandCount * channels)
            state = new double[bandCount * channels][4];
        filterRate = sampleRate;
        filterChannels = channels;
        // bandwidth in octaves between neighbouring bands; higher quality narrows the bands
        double octaves = 9.0 / (bandCount - 1) / (quality == 2 ? 1.5 : 1.0);
        // Q for a bandwidth of N octaves is sqrt(2^N)/(2^N - 1); 10 bands give N = 1 and Q about
        // 1.41, or at quality 2 N about 0.67 and Q about 2.15.
        double q = Math.sqrt(Math.pow(2, octaves)) / (Math.pow(2, octaves) - 1);
        for (int b = 0; b < bandCount; b++) {
            // Centre held below 0.45 of the sample rate; at 22050 Hz the 16384 Hz band moves to
            // 9922.5 Hz.
            double f = Math.min(getBandFreq(b), sampleRate * 0.45);
            // Peaking-filter amplitude is 10^(dB/40); +12 dB gives about 1.995.
            double a = Math.pow(10, gains[b] / 40);
            double w = 2 * Math.PI * f / sampleRate;
            double alpha = Math.sin(w) / (2 * q);
            double a0 = 1 + alpha / a;
            // Peaking biquad normalised by a0; b1 and a1 are the same value, -2cos(w)/a0.
            coeffs[b] = new double[]{(1 + alpha * a) / a0, -2 * Math.cos(w) / a0, (1 - alpha * a) / a0,
                    -2 * Math.cos(w) / a0, (1 - alpha / a) / a0};
        }
    }

    /**
     * Processes interleaved 16-bit PCM; returns the result (a new array when tempo changes the
     * length).
     */
    public synchronized short[] process(short[] pcm, int channels, int sampleRate) {
        if (coeffs == null || filterRate != sampleRate || filterChannels != channels)
            buildFilters(sampleRate, channels);

        // Preamp dB to linear before the filters, e.g. +6 dB gives about 1.995.
        double pre = Math.pow(10, preamp / 20);
        // Balance only attenuates the opposite side: +0.5 gives left 0.5 and right 1, and -1
        // silences right.
        double left = balance > 0 ? 1 - balance : 1;
        double right = balance < 0 ? 1 + balance : 1;
        // One-pole coefficient for a time constant in ms: at 500 ms and 44100 Hz,
        // exp(-1000/22050000) is about 0.99995 per frame. 0 ms gives 0, an instant change.
        double attack = attackMs <= 0 ? 0 : Math.exp(-1000.0 / (attackMs * sampleRate));
        double release = releaseMs <= 0 ? 0 : Math.exp(-1000.0 / (releaseMs * sampleRate));
        // A trailing partial frame is left untouched; channels must be non-zero.
        int frames = pcm.length / channels;
        double[] frame = new double[channels];

        for (int i = 0; i < frames; i++) {
            double peak = 0;
            for (int c = 0; c < channels; c++) {
                double x = pcm[i * channels + c] * pre;
                for (int b = 0; b < bandCount; b++) {
                    // Flat bands are skipped, and their state does not advance while they are.
                    if (gains[b] == 0)
                        continue;
                    double[] k = coeffs[b];
                    double[] s = state[b * channels + c];
                    // Direct form I, with s holding x[n-1], x[n-2], y[n-1], y[n-2], shifted just
                    // below.
                    double y = k[0] * x + k[1] * s[0] + k[2] * s[1] - k[3] * s[2] - k[4] * s[3];
                    s[1] = s[0];
                    s[0] = x;
                    s[3] = s[2];
                    s[2] = y;
                    x = y;
                }
                // Balance applies only with two channels; other layouts pass unchanged.
                if (channels == 2)
                    x *= c == 0 ? left : right;
                frame[c] = x;
                peak = Math.max(peak, Math.abs(x));
            }
            double gain = 1;
            if (limiterEnabled) {
                // Target gain brings the loudest channel of the frame to 32000, e.g. a peak of
                // 40000 gives 0.8.
                double target = peak > 32000 ? 32000 / peak : 1;
                // Attack coefficient while the gain must fall, release coefficient while it may
                // rise.
                double coef = target < limiterGain ? attack : release;
                limiterGain = target + coef * (limiterGain - target);
                gain = limiterGain;
            }
            for (int c = 0; c < channels; c++) {
                double v = frame[c] * gain;
                // Written back into the caller's array; values past the 16-bit range clip after
                // rounding.
                pcm[i * channels + c] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
            }
        }

        return tempo == 1f ? pcm : stretch(pcm, channels, sampleRate);
    }

    // time stretch state: input not yet used, the read position in it, the overlap carried over
    private short[] stretchIn = new short[0];
    /**
     * Fractional frame position in stretchIn; the fraction is kept so non-integer hops stay exact
     * over many grains.
     */
    private double stretchPos;
    private double[] stretchTail;

    /**
     * Overlap-add time stretch: Hann grains of 40 ms read every 20 ms * tempo and written every
     * 20 ms, so the pitch stays while the length changes by 1/tempo. Input is carried across calls.
     */
    private short[] stretch(short[] pcm, int channels, int sampleRate) {
        int hop = Math.max(1, sampleRate / 50);
        int grain = hop * 2;
        // A freshly allocated tail is zeros, so the first 20 ms of output fade in.
        if (stretchTail == null || stretchTail.length != hop * channels)
            stretchTail = new double[hop * channels];
        // Input left over from the previous call is joined with the new buffer before grains are
        // cut.
        short[] in = new short[stretchIn.length + pcm.length];
        System.arraycopy(stretchIn, 0, in, 0, stretchIn.length);
        System.arraycopy(pcm, 0, in, stretchIn.length, pcm.length);
        int frames = in.length / channels;

        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Only whole grains are used; with fewer than grain frames available nothing is written
        // and the result is empty.
        while ((int) stretchPos + grain <= frames) {
            int start = (int) stretchPos;
            for (int j = 0; j < grain; j++) {
                // Hann window; at 50% overlap two windows sum to 1, so steady input keeps its
                // level.
                double w = 0.5 - 0.5 * Math.cos(2 * Math.PI * j / grain);
                for (int c = 0; c < channels; c++) {
                    double v = w * in[(start + j) * channels + c];
                    // The first half is completed by the stored tail and emitted; the second half
                    // becomes the new tail.
                    if (j < hop) {
                        v += stretchTail[j * channels + c];
                        short sample = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
                        out.write(sample & 0xff);
                        out.write((sample >> 8) & 0xff);
                    } else {
                        stretchTail[(j - hop) * channels + c] = v;
                    }
                }
            }
            // Each grain emits hop frames and consumes hop * tempo; at tempo 2 and 44100 Hz, 1764
            // frames in give 882 out, half the length.
            stretchPos += hop * tempo;
        }
        int used = Math.min((int) stretchPos, frames);
        // Frames before the read position are dropped; the rest waits for the next call.
        stretchIn = java.util.Arrays.copyOfRange(in, used * channels, in.length);
        stretchPos -= used;

        byte[] bytes = out.toByteArray();
        short[] result = new short[bytes.length / 2];
        // Samples were written low byte first, so they are read back little-endian.
        java.nio.ByteBuffer.wrap(bytes).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);
        return result;
    }
}
