/*
 * Answers the Equalizer's default parameter queries the way a 5-band device equalizer does. The
 * queries for band count, level range, band level, centre frequency and preset count are filled in
 * here, and every other parameter falls through to SessionAudioEffectShadow.
 */
package prirelor.gmmp.audiofx;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's equalizer reports 0 Hz band centres and a 0..0 mB level range; this one answers as
 * a device's 5-band equalizer does (centres 60, 230, 910, 3600 and 14000 Hz in mHz, range ±15 dB).
 */
@Implements(Equalizer.class)
public class DeviceEqualizerShadow extends SessionAudioEffectShadow {
    /**
     * Band centres in milliHertz, indexed by band number 0..4.
     */
    static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // Reads from a duplicate, so the caller's buffer position does not move. The first int is
        // the parameter id.
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case 0: // PARAM_NUM_BANDS
                // The band count, band level and preset count are short-sized, so each gets its
                // own 2-byte buffer instead of the 4-byte one.
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 5);
                break;
            case 1: // PARAM_LEVEL_RANGE
                // The minimum comes first and the maximum second, in millibels: -1500 and 1500 mB
                // are ±15 dB.
                value.putShort((short) -1500).putShort((short) 1500);
                break;
            case 2: // PARAM_BAND_LEVEL
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0);
                break;
            case 3: // PARAM_CENTER_FREQ
                // The second int in the key is the band index. An index outside 0..4 throws
                // ArrayIndexOutOfBoundsException.
                value.putInt(CENTRES[key.getInt(4)]);
                break;
            case 7: // PARAM_GET_NUM_OF_PRESETS
                value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 0);
                break;
            default:
                return super.getDefaultParameter(parameter);
        }
        // The puts advanced the position, so it is rewound and the reader starts at byte 0.
        value.rewind();
        return Optional.of(value);
    }
}
