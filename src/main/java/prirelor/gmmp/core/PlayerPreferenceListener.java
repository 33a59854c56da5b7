/*
 * Applies audio preference changes to a PlayerManager as they arrive. Each key updates a manager
 * field, calls a setter on the engine player, or both. Settings that may change which player the
 * current source needs are compared through needsMediaPlayer against useMediaPlayer. On a
 * mismatch, reloadCurrent moves the track to the right player. Engine calls are skipped while
 * audioPlayer is null, but fields kept on the manager are still updated.
 */
package prirelor.gmmp.core;

import android.content.SharedPreferences;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.util.Logger;

class PlayerPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final PlayerManager manager;

    PlayerPreferenceListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String sKey) {
        switch (sKey) {
            // Defaults to true. A reload happens only if the flip changes the player choice for
            // the current source; with no current source nothing is reloaded.
            case "audio_gmae_enabled":
                this.manager.gaeEnabled = sharedPreferences.getBoolean("audio_gmae_enabled", true);
                if (this.manager.currentSource != null && this.manager.useMediaPlayer != this.manager.needsMediaPlayer(this.manager.currentSource)) {
                    Logger.d("PlayerManager", "GMAEEnabled = " + this.manager.gaeEnabled + ", resetting current track");
                    this.manager.reloadCurrent();
                }
                break;
            case "audio_dsp_use_external_dsp": {
                boolean bExternal20 = sharedPreferences.getBoolean("audio_dsp_use_external_dsp", false);
                this.manager.setExternalDspSession(bExternal20);
                break;
            }
            // Both keys recompute one flag: the app's EQ counts only when DSP is enabled (default
            // true) and the app's EQ is chosen (default false). For example, true and false give
            // false. Only the DSP switch also reapplies tempo.
            case "audio_dsp_enabled":
            case "audio_dsp_use_gmmp_eq":
                this.manager.dspUseGmmpEq = sharedPreferences.getBoolean("audio_dsp_enabled", true) && sharedPreferences.getBoolean("audio_dsp_use_gmmp_eq", false);
                if (sKey.equals("audio_dsp_enabled")) {
                    this.manager.applyTempo();
                }
                if (this.manager.currentSource != null && this.manager.useMediaPlayer != this.manager.needsMediaPlayer(this.manager.currentSource)) {
                    Logger.w("PlayerManager", "EQ = " + this.manager.dspUseGmmpEq + ", resetting current track");
                    this.manager.reloadCurrent();
                    break;
                }
                break;
            // The stored flag is compared first, so writing the same value does nothing. With no
            // engine player the flag is only stored, and no reload happens.
            case "audio_enable_opensl": {
                boolean bOpenSL20 = sharedPreferences.getBoolean("audio_enable_opensl", false);
                if (this.manager.openSlEnabled != bOpenSL20) {
                    this.manager.openSlEnabled = bOpenSL20;
                    if (this.manager.audioPlayer != null) {
                        this.manager.audioPlayer.setOpenSLEnabled(this.manager.openSlEnabled);
                        this.manager.reloadCurrent();
                        break;
                    }
                }
                break;
            }
            // Same pattern as OpenSL: store only on a real change, and push it to the engine and
            // reload only when an engine player exists.
            case "audio_force_mono": {
                boolean bForceMono20 = sharedPreferences.getBoolean("audio_force_mono", false);
                if (this.manager.forceMono != bForceMono20) {
                    this.manager.forceMono = bForceMono20;
                    if (this.manager.audioPlayer != null) {
                        this.manager.audioPlayer.setForceMono(this.manager.forceMono);
                        this.manager.reloadCurrent();
                        break;
                    }
                }
                break;
            }
            case "gen_shuffle_mode":
            case "audio_crossfade_auto_enabled":
            case "audio_crossfade_auto_shuffle_only":
            case "audio_crossfade_auto_no_gapless":
                this.manager.applyCrossfadeSettings();
                break;
            case "audio_crossfade_enabled":
                // The field is set before the needsMediaPlayer check, so the check runs against
                // the new value.
                this.manager.crossfadeEnabled = sharedPreferences.getBoolean("audio_crossfade_enabled", false);
                this.manager.applyCrossfadeSettings();
                if (this.manager.currentSource != null && this.manager.useMediaPlayer != this.manager.needsMediaPlayer(this.manager.currentSource)) {
                    this.manager.reloadCurrent();
                    break;
                }
                break;
            case "audio_crossfade_time_ms":
                // Default 1000 ms. It is not kept on the manager, so a change made while
                // audioPlayer is null is not applied here.
                int nCrossfadeTime = sharedPreferences.getInt("audio_crossfade_time_ms", 1000);
                if (this.manager.audioPlayer != null) {
                    this.manager.audioPlayer.setCrossfadeTime(nCrossfadeTime);
                    break;
                }
                break;
            case "audio_playback_buffersize2":
                if (this.manager.audioPlayer != null) {
                    this.manager.applyBufferSize();
                    break;
                }
                break;
            case "audio_preload_nexttrack":
                // Stored as a string preference and parsed with Integer.parseInt, which throws
                // NumberFormatException on a non-numeric value; nothing here catches it. The value
                // is kept on the manager even without an engine player.
                this.manager.preloadNextTrack = Integer.parseInt(sharedPreferences.getString("audio_preload_nexttrack", "10"));
                if (this.manager.audioPlayer != null) {
                    this.manager.audioPlayer.setPreloadTime(this.manager.preloadNextTrack);
                    break;
                }
                break;
            case "audio_playback_priority1":
                // This and the two priority keys below are parsed from strings and passed only to
                // a live engine player; none is stored on the manager.
                int nPlaybackPriority = Integer.parseInt(sharedPreferences.getString("audio_playback_priority1", "-3"));
                if (this.manager.audioPlayer != null) {
                    this.manager.audioPlayer.setDSPPriority(nPlaybackPriority);
                    break;
                }
                break;
            case "audio_decoding_priority1":
                int nDecodingPriority = Integer.parseInt(sharedPreferences.getString("audio_decoding_priority1", "-3"));
                if (this.manager.audioPlayer != null) {
                    this.manager.audioPlayer.setDecodePriority(nDecodingPriority);
                    break;
                }
                break;
            case "audio_main_priority":
                int nPlaybackPriority2 = Integer.parseInt(sharedPreferences.getString("audio_main_priority", "-19"));
                if (this.manager.audioPlayer != null) {
                    this.manager.audioPlayer.setPlaybackPriority(nPlaybackPriority2);
                    break;
                }
                break;
            case "audio_replaygain_enabled":
            case "audio_replaygain_prefer_albumgain":
            case "audio_replaygain_default_gain":
                // Any of the three keys rereads the enabled flag. The reload check comes before
                // applyReplayGain, so gain is applied after any player switch.
                this.manager.replayGainEnabled = sharedPreferences.getBoolean("audio_replaygain_enabled", false);
                if (this.manager.currentSource != null && this.manager.useMediaPlayer != this.manager.needsMediaPlayer(this.manager.currentSource)) {
                    Logger.w("PlayerManager", "Replaygain = " + this.manager.replayGainEnabled + ", resetting current track");
                    this.manager.reloadCurrent();
                }
                this.manager.applyReplayGain();
                break;
            case "audio_silence_removal_enabled":
            case "audio_silence_removal_threshold":
                this.manager.applySilenceRemoval();
                break;
            case "audio_auto_pitch_correction":
                this.manager.applyTempo();
                break;
            case "audio_playback_tempo":
                this.manager.applyTempo();
                // Only the tempo value itself posts a PlaybackTempoEvent; the pitch-correction and
                // DSP keys reapply tempo silently.
                EventBus.getDefault().post(new PlaybackTempoEvent());
                break;
        }
    }
}
