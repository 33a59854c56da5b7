/*
 * Probes the device once, in the private constructor, and caches three flags. One records whether
 * AudioTrack reports a positive minimum buffer for 44.1 kHz stereo 16-bit output. The other two
 * record whether any non-encoder codec lists the mp3 or the aac MIME type. getInstance creates the
 * instance lazily under the class lock, and shutdown drops it so the next getInstance probes
 * again.
 */
package prirelor.gmmp.audioengine;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * What the engine can do on this device: an audio output (AudioTrack) and the platform decoders
 * that MediaCodecDecoder finds for mp3 and aac.
 */
public class AudioEngine {
    private static AudioEngine instance;

    private final boolean audioTrackFound;
    private final boolean mp3DecoderFound;
    private final boolean aacDecoderFound;

    private AudioEngine() {
        // getMinBufferSize returns a negative error code for a format it cannot play, so only a
        // positive size counts as working output.
        audioTrackFound = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) > 0;
        mp3DecoderFound = hasDecoder("audio/mpeg");
        aacDecoderFound = hasDecoder("audio/mp4a-latm");
    }

    public static synchronized AudioEngine getInstance() {
        if (instance == null)
            instance = new AudioEngine();
        return instance;
    }

    public static synchronized void shutdown() {
        instance = null;
    }

    private static boolean hasDecoder(String mime) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder())
                    continue;
                for (String type : info.getSupportedTypes()) {
                    // Types are compared ignoring case, so a codec that lists AUDIO/MPEG still
                    // matches audio/mpeg.
                    if (type.equalsIgnoreCase(mime))
                        return true;
                }
            }
        } catch (Exception e) {
            // no codec list: the decoder counts as missing
        }
        return false;
    }

    public boolean isAudioTrackFound() {
        return audioTrackFound;
    }

    public boolean isMP3DecoderFound() {
        return mp3DecoderFound;
    }

    public boolean isAACDecoderFound() {
        return aacDecoderFound;
    }
}
