/*
 * Records, for every AudioEffect created on API 30 and later, the audio session it was set up on,
 * and keeps a shared list of effects still alive. native_setup stores the session and adds the
 * effect, and native_release removes it. Tests then look up an effect by type with live(Class) and
 * read its session with sessionOf.
 */
package prirelor.gmmp.audiofx;

import android.media.audiofx.AudioEffect;
import android.os.Parcel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;

/**
 * Robolectric's ShadowAudioEffect records the effects and their audio session only up to API 29;
 * this one does it for the API 35 native_setup as well, so a test can see which session an
 * effect was attached to.
 */
@Implements(AudioEffect.class)
public class SessionAudioEffectShadow extends ShadowAudioEffect {
    /**
     * Static and shared across instances, and a copy-on-write list because effects are added and
     * released on service threads while tests iterate it. Tests clear it in setUp.
     */
    static final List<AudioEffect> live = new CopyOnWriteArrayList<>();

    @RealObject
    AudioEffect self;
    /**
     * Stays -1 until native_setup runs.
     */
    int session = -1;

    @Implementation(minSdk = 30)
    protected int native_setup(Object weakSelf, String type, String uuid, int priority, int audioSession,
                               int deviceType, String deviceAddress, int[] id, Object[] desc,
                               Parcel attributionSource, boolean probe) {
        // Returning 0 reports success, so construction goes on as on a device.
        session = audioSession;
        live.add(self);
        return 0;
    }

    @Implementation
    @Override
    protected void native_release() {
        // Removed before the base release, so live() no longer returns an effect that has been
        // released.
        live.remove(self);
        super.native_release();
    }

    static int sessionOf(AudioEffect effect) {
        return ((SessionAudioEffectShadow) Shadow.extract(effect)).session;
    }

    @SuppressWarnings("unchecked")
    static <T extends AudioEffect> T live(Class<T> type) {
        T found = null;
        for (AudioEffect effect : live)
            if (type.isInstance(effect))
                found = (T) effect;
        return found;
    }
}
