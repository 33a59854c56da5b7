/*
 * Probes once, at construction, which of the platform's virtualizer and bass boost effects the
 * device offers, then creates, tunes and releases those effects on the player's shared audio
 * session. Bass boost is created through enableBassBoost and tuned through setBassBoostStrength,
 * which does nothing until the effect exists. The virtualizer is driven only through
 * setVirtualizerStrength, which creates it for a positive strength and releases it for zero or
 * less. The two support flags gate creation, and a non-null effect field means that effect is
 * live, so it must be released before a new one can be created.
 */
package prirelor.gmmp.audiofx;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;

import prirelor.gmmp.core.PlayerManager;
import prirelor.gmmp.util.Logger;

public class AudioEffectManager
{

    /**
     * Tag passed to every Logger call in this class.
     */
    private static String TAG = "AudioEffectManager";

    private BassBoost bassBoost;

    private Virtualizer virtualizer;

    private boolean virtualizerSupported;

    private boolean bassBoostSupported;

    public AudioEffectManager()
    {
        try
        {
            // check which effects are supported
            AudioEffect.Descriptor[] effects = AudioEffect.queryEffects();
            // A null result leaves both flags false, so neither effect is ever created.
            if(effects != null)
            {
                for(AudioEffect.Descriptor effect : effects)
                {
                    if(effect != null)
                    {
                        // Matching is by effect type UUID; descriptors of any other type are
                        // ignored.
                        if(effect.type.equals(AudioEffect.EFFECT_TYPE_VIRTUALIZER))
                            virtualizerSupported = true;
                        else if(effect.type.equals(AudioEffect.EFFECT_TYPE_BASS_BOOST))
                            bassBoostSupported = true;
                    }
                }
            }
        }
        catch(Exception e)
        {
            Logger.logException(TAG, e);

            // the query failed, so just assume every effect is supported
            virtualizerSupported = true;
            bassBoostSupported = true;
        }
        catch(Error e)
        {
            // Unlike an Exception, an Error here leaves both flags false, so no effect will be
            // created later.
            Logger.e(TAG, "AudioEffects not supported");

            // all effects stay marked as unsupported
        }
    }

    /**
     * Calling this again does nothing, because each helper returns at once when its field is
     * already null.
     */
    public void release()
    {
        releaseBassBoost();
        releaseVirtualizer();
    }

    public void releaseBassBoost()
    {
        if(bassBoost != null)
        {
            // The effect is disabled before its native resources are freed, and clearing the field
            // lets enableBassBoost create a new one later.
            bassBoost.setEnabled(false);
            bassBoost.release();
            bassBoost = null;
        }
    }

    private void releaseVirtualizer()
    {
        if(virtualizer != null)
        {
            virtualizer.setEnabled(false);
            virtualizer.release();
            virtualizer = null;

            Logger.d(TAG, "Virtualizer disabled");
        }
    }

    /**
     * Returns without any change when bass boost is unsupported or already live, so a second call
     * does not alter the strength; setBassBoostStrength does that.
     */
    public void enableBassBoost(short strength)
    {
        if(!bassBoostSupported || bassBoost != null)
            return;

        try
        {
            // Attaches at priority 99 to PlayerManager.audioSessionId, so that session id must
            // already identify the player's session.
            bassBoost = new BassBoost(99, PlayerManager.audioSessionId);
            bassBoost.setStrength(strength);
            bassBoost.setEnabled(true);

            Logger.d(TAG, "Bass boost enabled. Strength = " + strength);
        }
        catch(IllegalArgumentException e)
        {
            Logger.e(TAG, "Bass boost not supported on this device");
        }
        catch(UnsupportedOperationException e)
        {
            Logger.e(TAG, "Bass boost not supported on this device");
        }
        catch(Throwable e)
        {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Has no effect while no bass boost exists; a RuntimeException from the effect is logged, not
     * thrown.
     */
    public void setBassBoostStrength(short strength)
    {
        try
        {
            if(bassBoost != null)
            {
                bassBoost.setStrength(strength);

                Logger.d(TAG, "Bass boost strength = " + strength);
            }
        }
        catch(RuntimeException e)
        {
            Logger.logException(TAG, e);
        }
    }

    public void setVirtualizerStrength(short strength)
    {
        // For example, 500 with no virtualizer creates one at strength 500, a later 300 retunes
        // it, and 0 releases it.
        if(strength > 0)
        {
            if(virtualizer == null)
            {
                enableVirtualizer(strength);
            }
            else
            {
                try
                {
                    virtualizer.setStrength(strength);

                    Logger.d(TAG, "Virtualizer strength = " + strength);
                }
                catch(Exception e)
                {
                    Logger.logException(TAG, e);
                }
            }
        }
        else
        {
            releaseVirtualizer();
        }
    }

    private void enableVirtualizer(short strength)
    {
        // Same gate as enableBassBoost: unsupported or already live means no change.
        if(!virtualizerSupported || virtualizer != null)
            return;

        try
        {
            virtualizer = new Virtualizer(99, PlayerManager.audioSessionId);
            virtualizer.setStrength(strength);
            virtualizer.setEnabled(true);

            Logger.d(TAG, "Virtualizer enabled. Strength = " + strength);
        }
        catch(IllegalArgumentException e)
        {
            Logger.e(TAG, "Virtualizer not supported on this device");
        }
        catch(UnsupportedOperationException e)
        {
            Logger.e(TAG, "Virtualizer not supported on this device");
        }
        catch(Throwable e)
        {
            Logger.logException(TAG, e);
        }
    }
}
