/*
 * Drives one of two equalizer backends for a MusicService: a DspManager when useNativeDsp is true,
 * otherwise an EqualizerWrapper, with bass boost and virtualizer held in an AudioEffectManager
 * alongside. The constructor reads preferences, builds the chosen backend through setDspMode and
 * restores the saved EQ state through EqPresetStore. After that, each getter and setter forwards
 * to whichever backend matches useNativeDsp. Preferences are the shared source of truth:
 * DspPreferenceListener reacts to their changes by calling back into loadPreferences, setDspMode,
 * updateQuality and setEqualizer. Prebuilt presets are converted to band layouts and written to
 * disk on a background PresetInstallTask.
 */
package prirelor.gmmp.audiofx;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import prirelor.gmmp.audioengine.AudioEngine;
import prirelor.gmmp.audioengine.DspManager;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.ArrayUtil;
import prirelor.gmmp.util.FileExtensionFilter;
import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;
import java.util.Arrays;

public class DspController {
    /**
     * Static, so once both backends fail to build in any instance, isDspSupported reports false
     * for every instance for the rest of the process.
     */
    static boolean dspFailed;
    /**
     * Band count of the current backend: the "audio_dsp_bands" preference for DspManager, or the
     * device value that setDspMode reads from EqualizerWrapper for that backend.
     */
    int bandCount;
    /**
     * Equalizer type passed to DspManager.setEqualizer, set by updateQuality: 1 for quality "0", 0
     * for "1" and "2".
     */
    int eqType;
    AudioEffectManager effects;
    /**
     * Which backend is actually built, as opposed to useNativeDsp, which loadPreferences may
     * change first; setDspMode compares the request against this to skip rebuilds.
     */
    boolean nativeDspActive;
    MusicService musicService;
    /**
     * Quality argument for DspManager.setEqualizer; starts at 1 and keeps its last value when
     * quality "0" is chosen.
     */
    int qualityMode;
    boolean useNativeDsp;
    /**
     * Last "audio_dsp_quality" value applied; -1 makes the first updateQuality call count as a
     * change.
     */
    int qualityIndex;
    DspManager dspManager;
    EqualizerWrapper softwareEq;
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; without
     * this strong reference the listener could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new DspPreferenceListener(this);

    /**
     * The order matters: loadPreferences fills useNativeDsp, eqType, qualityMode and bandCount
     * before setDspMode uses them to build the backend.
     */
    public DspController(MusicService service) {
        musicService = service;
        useNativeDsp = false;
        qualityMode = 1;
        qualityIndex = -1;
        effects = new AudioEffectManager();
        loadPreferences();

        try {
            // force is needed because nativeDspActive starts false, so a non-forced request for
            // the EqualizerWrapper backend would build nothing.
            setDspMode(useNativeDsp, true);
        } catch (Throwable e1) {
            try {
                // If the requested backend throws while being built, the other one is tried;
                // useNativeDsp is flipped here because setDspMode sets it only after a successful
                // build.
                useNativeDsp = !useNativeDsp;
                setDspMode(useNativeDsp, true);
            } catch (Throwable e2) {
                Logger.e("DspController", "DSP Failed to load", e2);
                dspFailed = true;
            }
        }

        if (isDspSupported()) {
            EqPresetStore store = new EqPresetStore(this);

            // On success the loaded state is written straight back, which also stores the
            // backend's current balance in "audio_dsp_balance".
            if (store.loadPreset(EqPresetStore.stateFilePath())) {
                saveEqState();
            } else {
                Logger.e("DspController", "Failed to load eq state");
            }
        } else {
            Logger.e("DspController", "Eq not supported, cannot load eq state");
        }
    }

    /**
     * When "audio_dsp_presets_installed2" is unset, a new thread writes the prebuilt presets;
     * PresetInstallTask sets the flag only if all of them succeed.
     */
    public void installPresets() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(musicService);
        boolean installed = preferences.getBoolean("audio_dsp_presets_installed2", false);

        if (!installed) {
            PresetInstallTask task = new PresetInstallTask(this, preferences);
            Thread thread = new Thread(task);
            thread.start();
        }
    }

    /**
     * Works out which backend is wanted: DspManager when both "audio_dsp_use_gmmp_eq" and
     * "audio_gmae_enabled" are true or when "audio_dsp_use_external_dsp" is set, otherwise
     * EqualizerWrapper. It only sets fields and effects; building the backend is left to
     * setDspMode, which callers run afterwards.
     */
    final void loadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(musicService);

        useNativeDsp = preferences.getBoolean("audio_dsp_use_gmmp_eq", true)
                && preferences.getBoolean("audio_gmae_enabled", true);

        if (!useNativeDsp
                && preferences.getBoolean("audio_dsp_use_external_dsp", false)) {
            useNativeDsp = true;
        }

        updateQuality(preferences);
        // Throws NumberFormatException if the stored value is not an integer. A running platform
        // equalizer keeps the device's band count, which setDspMode read and will not read again.
        if (useNativeDsp || softwareEq == null) {
            bandCount = Integer.parseInt(preferences.getString("audio_dsp_bands", "10"));
        }
        installPresets();
        // Registering the same listener instance again on later reloads does not add a second
        // copy.
        preferences.registerOnSharedPreferenceChangeListener(prefListener);

        // Falls back to DspManager when the platform equalizer is unsupported, and persists that
        // choice so the preference matches the backend in use.
        if (!useNativeDsp && !isNativeDspAvailable()) {
            PreferenceUtil.putBoolean(preferences, "audio_dsp_use_gmmp_eq", true);
            useNativeDsp = true;
        }

        updateBassBoost(preferences);
        updateVirtualizer(preferences);
    }

    /**
     * Tears down the current backend and builds the requested one, unless it is already active and
     * force is false. useNativeDsp and nativeDspActive are updated only after the build finishes,
     * so a throw leaves both showing the previous mode.
     */
    public void setDspMode(boolean enable, boolean force) {
        if (force || enable != nativeDspActive) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(musicService);

            if (!enable) {
                if (softwareEq != null) {
                    softwareEq.release();
                }

                softwareEq = new EqualizerWrapper();
                // The platform equalizer dictates the band count, overriding the "audio_dsp_bands"
                // preference.
                bandCount = EqualizerWrapper.getBandCount();
                softwareEq.setEnabled(preferences.getBoolean("audio_dsp_enabled", true));

                if (dspManager != null) {
                    musicService.setDspEnabled(false);
                    dspManager.release();
                    dspManager = null;
                }
            } else {
                if (dspManager != null) {
                    dspManager.release();
                }

                dspManager = new DspManager();
                // Sample rate 44100 Hz and 2 channels are fixed here; eqType, bandCount and
                // qualityMode must already be set by loadPreferences.
                setEqualizer(eqType, bandCount, 44100, 2, qualityMode);

                setBalance(preferences.getFloat("audio_dsp_balance", 0f));

                musicService.setDspEnabled(preferences.getBoolean("audio_dsp_enabled", true));
                dspManager.setLimiterEnabled(preferences.getBoolean("audio_dsp_limiter_enabled", true));
                dspManager.setLimiterParams(
                        preferences.getInt("audio_dsp_limiter_attack", 0),
                        preferences.getInt("audio_dsp_limiter_release", 500));

                if (preferences.getBoolean("audio_auto_pitch_correction", false)) {
                    // The tempo preference is a percentage: 125 becomes 1.25, while 100 gives 1.0
                    // and no tempo call is made.
                    float f = (float) preferences.getInt("audio_playback_tempo", 100) / 100f;

                    if (f != 1.f) {
                        dspManager.setTempo(f);
                    }
                }

                if (softwareEq != null) {
                    softwareEq.release();
                    softwareEq = null;
                }
            }

            useNativeDsp = enable;
            nativeDspActive = enable;
        }
    }

    /**
     * True when neither backend failed to build in this process and at least one backend is
     * present on the device.
     */
    public static boolean isDspSupported() {
        return !dspFailed && (isNativeDspAvailable() || isAudioEngineAvailable());
    }

    /**
     * Writes the current gains under the active preset name to the state file, then the live
     * balance to preferences; any Exception is logged and swallowed so release and setActivePreset
     * always carry on.
     */
    public void saveEqState() {
        try {
            new EqPresetStore(this).savePreset(EqPresetStore.stateFilePath(), getActivePreset());
            PreferenceUtil.putFloat(musicService, "audio_dsp_balance", (float) getBalance());
        } catch (Exception e) {
            Logger.e("DspController", "Failed to save EQ state");
        }
    }

    /**
     * Maps "audio_dsp_quality" to eqType and qualityMode and returns true only when the value
     * differs from the last one applied, which tells DspPreferenceListener to rebuild the
     * equalizer. A value outside 0 to 2 is recorded and returns true but changes neither field; a
     * non-integer string throws NumberFormatException.
     */
    boolean updateQuality(SharedPreferences preferences) {
        int quality = Integer.parseInt(preferences.getString("audio_dsp_quality", "0"));

        if (quality != qualityIndex) {
            qualityIndex = quality;

            switch (quality) {
                case 0:
                    eqType = 1;
                    break;
                case 1:
                    eqType = 0;
                    qualityMode = 1;
                    break;
                case 2:
                    eqType = 0;
                    qualityMode = 2;
                    break;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads each preset's preamp gain and band gains from resources and installs them in order.
     * The ok && chain stops at the first failure, leaving later presets uninstalled and returning
     * false so the install flag stays unset.
     */
    public boolean installPrebuiltPresets(boolean force) {
        Logger.d("DspController", "Installing prebuilt presets");
        Resources resources = musicService.getResources();
        boolean ok = true;
        ok = ok && installPreset("Rock",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_rock_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_rock_gains)), force);
        ok = ok && installPreset("Pop",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_pop_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_pop_gains)), force);
        ok = ok && installPreset("Dance",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_dance_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_dance_gains)), force);
        ok = ok && installPreset("Bass Boost",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_bass_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_bass_gains)), force);
        ok = ok && installPreset("Mid Boost",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_mid_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_mid_gains)), force);
        ok = ok && installPreset("High Boost",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_high_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_high_gains)), force);
        ok = ok && installPreset("Live",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_live_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_live_gains)), force);
        ok = ok && installPreset("Bass Max",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_bass_max_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_bass_max_gains)), force);
        ok = ok && installPreset("Bass & Treble",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_bass_treble_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_bass_treble_gains)), force);
        ok = ok && installPreset("Classical",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_classical_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_classical_gains)), force);
        ok = ok && installPreset("Techno",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_techno_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_techno_gains)), force);
        ok = ok && installPreset("Club",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_club_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_club_gains)), force);
        ok = ok && installPreset("Reggae",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_reggae_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_reggae_gains)), force);
        ok = ok && installPreset("Soft",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_soft_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_soft_gains)), force);
        ok = ok && installPreset("Rap",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_rap_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_rap_gains)), force);
        ok = ok && installPreset("Metal",
                Double.parseDouble(resources.getString(R.string.eq_prebuilt_preset_metal_preamp_gain)),
                ArrayUtil.toDoubleArray(resources.getStringArray(R.array.eq_prebuilt_preset_metal_gains)), force);
        return ok;
    }

    /**
     * Reports support for EqualizerWrapper, the backend used when useNativeDsp is false.
     */
    public static boolean isNativeDspAvailable() {
        return EqualizerWrapper.isSupported();
    }

    void updateBassBoost(SharedPreferences preferences) {
        boolean enable = preferences.getBoolean("audio_bass_boost", false);

        if (enable) {
            // The stored int is narrowed to short, so values above 32767 wrap around.
            short strength = (short) preferences.getInt("audio_bass_boost_strength", 1000);
            effects.enableBassBoost(strength);
        } else {
            // Turning bass boost off releases the effect rather than setting its strength to zero.
            effects.releaseBassBoost();
        }
    }

    void updateVirtualizer(SharedPreferences preferences) {
        short strength = (short) preferences.getInt("audio_virtualizer", 0);
        effects.setVirtualizerStrength(strength);
    }

    /**
     * Rebuilds the DspManager equalizer with the given layout; on the EqualizerWrapper backend
     * dspManager is null and nothing happens.
     */
    final void setEqualizer(int type, int bands, int sampleRate, int channels, int quality) {
        Logger.d("DspController", "Creating new GM equalizer");

        if (dspManager != null) {
            dspManager.setEqualizer(type, bands, sampleRate, channels, quality);
        }
    }

    public static boolean isAudioEngineAvailable() {
        boolean available = false;
        try {
            // Any Throwable from AudioEngine.getInstance, errors included, counts as unavailable.
            available = AudioEngine.getInstance() != null;
        } catch (Throwable e) {

        }
        return available;
    }

    /**
     * "Default (Flat)" is returned until a preset name has been stored.
     */
    public String getActivePreset() {
        return PreferenceUtil.getString(musicService, "audio_dsp_active_preset", "Default (Flat)");
    }

    public void setActivePreset(String name) {
        // The current gains are saved under the old name before the new name is stored.
        saveEqState();
        PreferenceUtil.putString(musicService, "audio_dsp_active_preset", name);
    }

    /**
     * Reads from the backend that matches useNativeDsp and returns 0 when that backend has not
     * been built; the getters and setters below use the same dispatch.
     */
    public double getBalance() {
        if (useNativeDsp && dspManager != null) {
            return dspManager.getBalance();
        } else if (!useNativeDsp && softwareEq != null) {
            return softwareEq.getBalance();
        } else {
            return 0;
        }
    }

    /**
     * Converts one preset, given as octave-spaced gains, into files for each backend present. For
     * EqualizerWrapper it writes a single file sampled at the device's band centres with preamp 0.
     * For DspManager it writes one file per band count from 2 to 10 with the preset's preamp,
     * skipping files that exist unless overwrite is set. Returns false on the first failed write.
     */
    private boolean installPreset(String presetName, double gain, double[] presetGains, boolean overwrite) {
        if (isNativeDspAvailable()) {
            String presetFile = EqPresetStore.androidPresetPath(presetName);
            int bandCount = EqualizerWrapper.getBandCount();

            double[] gains = new double[bandCount];
            // 12 and -12 seed the min and max search, so the first gain below 12 dB or above -12
            // dB replaces them.
            double minGain = 12;
            double maxGain = -12;

            for (int i = 0; i < bandCount; i++) {
                gains[i] = interpolateGain(EqualizerWrapper.getCenterFrequency(i), presetGains);

                if (gains[i] < minGain) {
                    minGain = gains[i];
                }

                if (gains[i] > maxGain) {
                    maxGain = gains[i];
                }
            }

            // Offset gains
            for (int i = 0; i < bandCount; i++) {
                // Centres the curve on 0 dB: with min -2 and max 6 the offset is 2, giving a range
                // of -4 to 4.
                gains[i] -= (maxGain + minGain) / 2d;
            }

            EqPresetStore store = new EqPresetStore(this);

            if (!store.savePresetWithGains(presetFile, presetName, 0, gains)) {
                Logger.e("DspController", "Error installing eq preset");
                return false;
            }
        }

        if (isAudioEngineAvailable()) {
            for (int bandCount = 2; bandCount <= 10; bandCount++) {
                String presetFile = EqPresetStore.presetPath(presetName, bandCount);

                if (!new File(presetFile).exists() || overwrite) {
                    double[] gains = new double[bandCount];
                    for (int i = 0; i < bandCount; i++) {
                        // With more than three bands every band is interpolated; with two or
                        // three, the first band takes the mean of the first two preset entries
                        // instead.
                        if (bandCount > 3) {
                            double frequency = DspManager.calculateCenterFrequency(i + 1, bandCount);
                            gains[i] = interpolateGain(frequency, presetGains);
                        } else if (i + 1 == 1) {
                            gains[i] = (presetGains[0] + presetGains[1]) / 2d;
                        } else {
                            double frequency = DspManager.calculateCenterFrequency(i + 1, bandCount);
                            gains[i] = interpolateGain(frequency, presetGains);
                        }

                        // Gains within 0.5 dB of zero in either direction are snapped to 0 dB.
                        if (Math.abs(gains[i]) < .5) {
                            gains[i] = 0;
                        }
                    }

                    EqPresetStore store = new EqPresetStore(this);

                    if (!store.savePresetWithGains(presetFile, presetName, gain, gains)) {
                        Logger.e("DspController", "Error installing eq preset");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Treats gains as octave points where entry k sits at 2^(k+5) Hz, so entry 0 is 32 Hz, and
     * interpolates linearly inside the octave holding presetFreq. For 1000 Hz: 999 has 10
     * significant bits, so the octave is 512 to 1024, ratio is 488/512 ≈ 0.953 and the result is
     * gains[4] + (gains[5] - gains[4]) × 0.953. Frequencies up to 64 Hz always use entries 0 and
     * 1; gains needs at least bitCount - 4 entries or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private double interpolateGain(double presetFreq, double[] gains) {
        // Subtracting 1 puts an exact power of two at the top of the lower octave: 1024 gives 10
        // bits and ratio 1.0, not the bottom of the next octave.
        int bitCount = 32 - Integer.numberOfLeadingZeros((int) (presetFreq - 1));

        double lowerFreqId = Math.pow(2, bitCount - 1);
        double upperFreqId = Math.pow(2, bitCount);

        double ratio = (presetFreq - lowerFreqId) / (upperFreqId - lowerFreqId);

        int lowerPresetBandId = Math.max(bitCount - 5, 1);
        double upperGain = gains[lowerPresetBandId];
        double lowerGain = gains[lowerPresetBandId - 1];
        return lowerGain + (upperGain - lowerGain) * ratio;
    }

    public void setBalance(double value) {
        if (useNativeDsp && dspManager != null) {
            dspManager.setBalance(value);
        } else if (!useNativeDsp && softwareEq != null) {
            softwareEq.setBalance(value);
        }
    }

    /**
     * Saves the EQ state first, while the backends still exist to report gains and balance;
     * afterwards musicService is null, so this object must not be used again.
     */
    public void release() {
        saveEqState();

        if (effects != null) {
            effects.release();
        }

        if (softwareEq != null) {
            softwareEq.release();
        }

        softwareEq = null;

        if (dspManager != null) {
            dspManager.release();
        }

        dspManager = null;

        PreferenceUtil.unregisterListener(musicService, prefListener);

        musicService = null;
        prefListener = null;
    }

    public boolean isEnabled() {
        // Reads the stored flag, not the backend's live state.
        return PreferenceUtil.getBoolean(musicService, "audio_dsp_enabled", true);
    }

    public void setEnabled(boolean enable) {
        // The flag is stored even when no backend is built, so the next setDspMode build picks it
        // up.
        PreferenceUtil.putBoolean(musicService, "audio_dsp_enabled", enable);

        if (useNativeDsp && dspManager != null) {
            musicService.setDspEnabled(enable);
        } else if (!useNativeDsp && softwareEq != null) {
            softwareEq.setEnabled(enable);
        }
    }

    public double getBandFreq(int index) {
        if (useNativeDsp && dspManager != null) {
            return dspManager.getBandFreq(index);
        } else if (!useNativeDsp && softwareEq != null) {
            // On EqualizerWrapper the frequency comes from the static device lookup rather than
            // from the softwareEq instance.
            return EqualizerWrapper.getCenterFrequency(index);
        } else {
            return 0;
        }
    }

    /**
     * Snapshots bandCount gains plus preamp, balance and active name into an EqPreset, which
     * restoreState accepts back only with the same band count.
     */
    public EqPreset getState() {
        EqPreset state = new EqPreset(bandCount);

        for (int i = 0; i < bandCount; i++) {
            state.setBand(i, getBandGain(i));
        }

        state.setBalance(getPreampGain());
        state.setPreamp(getBalance());
        state.setName(getActivePreset());

        return state;
    }

    public double getBandGain(int index) {
        if (useNativeDsp && dspManager != null) {
            return dspManager.getBandGain(index);
        } else if (!useNativeDsp && softwareEq != null) {
            return softwareEq.getBandGain(index);
        } else {
            return 0;
        }
    }

    public double getPreampGain() {
        if (useNativeDsp && dspManager != null) {
            return dspManager.getPreampGain();
        } else if (!useNativeDsp && softwareEq != null) {
            return softwareEq.getPreamp();
        } else {
            return 0;
        }
    }

    public void setPreampGain(double value) {
        if (useNativeDsp && dspManager != null) {
            dspManager.setPreampGain(value);
        } else if (!useNativeDsp && softwareEq != null) {
            softwareEq.setPreamp(value);
        }
    }

    public void restoreState(EqPreset state) {
        // A state saved with a different band count, such as one from before "audio_dsp_bands"
        // changed, is rejected whole rather than partly applied.
        if (state.getBandCount() == bandCount) {
            for (int i = 0; i < bandCount; i++) {
                setBandGain(i, state.getBand(i));
            }
            setPreampGain(state.getBalance());
            setBalance(state.getPreamp());
            setActivePreset(state.getName());
        } else {
            Logger.e("DspController", "Mismatching band count, unable to restore eq state");
        }
    }

    public void setBandGain(int bandIndex, double dB) {
        if (useNativeDsp && dspManager != null) {
            dspManager.setBandGain(bandIndex, dB);
        } else if (!useNativeDsp && softwareEq != null) {
            softwareEq.setBandGain(bandIndex, dB);
        }
    }

    /**
     * Each backend is flattened by its own reset, then the name is set, and setting it first saves
     * the flattened state.
     */
    public void resetEq() {
        Logger.d("DspController", "Reset DSP called");

        if (useNativeDsp && dspManager != null) {
            dspManager.reset();
        } else if (!useNativeDsp && softwareEq != null) {
            softwareEq.resetBands();
        }

        setActivePreset("Default (Flat)");
    }

    /**
     * The limiter exists only on DspManager; on EqualizerWrapper this and setLimiterParams do
     * nothing.
     */
    void setLimiterEnabled(boolean enabled) {
        if (useNativeDsp && dspManager != null) {
            dspManager.setLimiterEnabled(enabled);
        }
    }

    void setLimiterParams(int attack, int release) {
        if (useNativeDsp && dspManager != null) {
            dspManager.setLimiterParams(attack, release);
        }
    }

    /**
     * Lists .eq files from the per-band-count directory for DspManager or the single platform
     * directory for EqualizerWrapper, sorted by FileSorter; returns null when the directory cannot
     * be listed, for example when it does not exist.
     */
    public File[] listPresetFiles() {
        File dir;
        if (isUsingNativeDsp()) {
            dir = EqPresetStore.presetDirectory(getBandCount());
        } else {
            dir = EqPresetStore.androidPresetDirectory();
        }
        File[] files = dir.listFiles(new FileExtensionFilter(new String[]{"eq"}));
        if (files != null) {
            Arrays.sort(files, FileSorter.getComparator());
        }
        return files;
    }

    public boolean isUsingNativeDsp() {
        return useNativeDsp;
    }

    public int getBandCount() {
        return bandCount;
    }

    /**
     * The path depends on the backend and, for DspManager, on the current band count, matching the
     * files installPreset writes; the result of EqPresetStore.loadPreset is returned.
     */
    public boolean loadPreset(String name) {
        Logger.d("DspController", "Loading EQ Preset: " + name);
        String path;
        if (isUsingNativeDsp()) {
            path = EqPresetStore.presetPath(name, getBandCount());
        } else {
            path = EqPresetStore.androidPresetPath(name);
        }
        EqPresetStore store = new EqPresetStore(this);
        return store.loadPreset(path);
    }
}
