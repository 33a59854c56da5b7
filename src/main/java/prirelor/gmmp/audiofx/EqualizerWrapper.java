/*
 * Wraps the platform Equalizer on the player's audio session and converts gains between decibels
 * and the millibels the effect uses. A static block creates a throwaway equalizer once per class
 * load to record the band count and center frequencies, and whether an equalizer can be created at
 * all. Each instance then owns its own equalizer and level range. The static supported flag gates
 * the per-instance calls, and an instance whose creation fails clears it for every instance.
 * Preamp and balance calls are accepted but change nothing.
 */
package prirelor.gmmp.audiofx;

import android.media.audiofx.Equalizer;

import prirelor.gmmp.core.PlayerManager;
import prirelor.gmmp.util.Logger;

public class EqualizerWrapper
{
    /**
     * Lower and upper band levels in millibels from getBandLevelRange, used by setBandGain to
     * clamp requests.
     */
    short minLevel;

    short maxLevel;

    Equalizer equalizer;

    private static boolean supported;

    private static int bandCount;

    private static int[] centerFreqs;

    /**
     * Runs once, with whatever audio session id PlayerManager holds when the class is first
     * loaded.
     */
    static
    {
        Equalizer equalizer;
        try
        {
            // new Android EQ support
            equalizer = new Equalizer(99, PlayerManager.audioSessionId);
            bandCount = equalizer.getNumberOfBands();
            centerFreqs = new int[bandCount];
            for(short i = 0; i < bandCount; i++)
            {
                centerFreqs[i] = equalizer.getCenterFreq(i);
            }
            equalizer.release();
            supported = true;
        }
        catch(Throwable t)
        {
            supported = false;
            // A band count of 0 makes every band loop run zero times.
            bandCount = 0;
        }
    }

    public EqualizerWrapper()
    {
        try
        {
            // new Android EQ support
            equalizer = new Equalizer(99, PlayerManager.audioSessionId);

            // values are in mB
            short[] levelRange = equalizer.getBandLevelRange();
            minLevel = levelRange[0];
            maxLevel = levelRange[1];

            resetBands();
        }
        catch(UnsupportedOperationException e)
        {
            Logger.logError("DspAndroidEQ", "Android eq creation failed. Marking as unsupported.", e);
            // Only UnsupportedOperationException is caught here; clearing the shared flag makes
            // all later calls on any instance return early.
            supported = false;
        }
    }

    /**
     * Sets every band to 0 mB, which flattens the response.
     */
    public void resetBands()
    {
        if(!isSupported())
        {
            return;
        }

        for(short i = 0; i < bandCount; i++)
        {
            equalizer.setBandLevel(i, (short) 0);
        }
    }

    public static boolean isSupported()
    {
        return supported;
    }

    public static int getBandCount()
    {
        return bandCount;
    }

    /**
     * getCenterFreq reports milliHertz, so dividing by 1000 gives Hertz; for example 60000 becomes
     * 60.0.
     */
    public static double getCenterFrequency(int band)
    {
        return ((double) centerFreqs[band] / 1000);
    }

    public void release()
    {
        if(equalizer != null)
        {
            equalizer.release();
        }

        equalizer = null;
    }

    public void setPreamp(double gain)
    {
        // NOT SUPPORTED
    }

    public void setBalance(double balance)
    {
        // NOT SUPPORTED
    }

    public void setEnabled(boolean enable)
    {
        if(isSupported())
        {
            equalizer.setEnabled(enable);
        }
    }

    public void setBandGain(int band, double gain)
    {
        if(!isSupported())
        {
            return;
        }
        // Gain is in decibels and 1 dB is 100 mB; for example 3.5 becomes 350, and the cast
        // truncates, so 2.555 becomes 255.
        int mB = (int) (gain * 100);
        try
        {
            // Out-of-range values are clamped: with a range of -1500 to 1500, a gain of 20 dB
            // (2000 mB) is set as 1500.
            if(mB < minLevel)
            {
                mB = minLevel;
            }
            else if(mB > maxLevel)
            {
                mB = maxLevel;
            }

            equalizer.setBandLevel((short) band, (short) mB);
        }
        catch(Exception e)
        {
            Logger.w("DspAndroidEQ", "Failed to set band gain: bad parameter value");
        }
    }

    public double getPreamp()
    {
        // NOT SUPPORTED
        return 0;
    }

    public double getBalance()
    {
        // NOT SUPPORTED
        return 0;
    }

    public double getBandGain(int band)
    {
        try
        {
            if(!isSupported())
            {
                return 0;
            }

            // Reverses the conversion: a level of 350 mB is returned as 3.5 dB.
            return (equalizer.getBandLevel((short) band) / (double) 100);
        }
        catch(Exception e)
        {
            Logger.w("DspAndroidEQ", "Failed to get band gain: bad parameter value");

            return 0;
        }
    }
}
