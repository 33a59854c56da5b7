/*
 * Sets the music stream volume when audio output moves between speaker, wired headset and
 * Bluetooth, and remembers per-route volumes as fractions of the maximum. volumeMode holds the
 * current route (0 speaker, 1 headset, 2 Bluetooth); it is set from the audio manager at
 * construction and then from headset-plug, Bluetooth-connection and becoming-noisy broadcasts.
 * Depending on the auto-volume mode preference, a route change applies either a configured default
 * or the last stored fraction. While on speaker with selection 2, a timer stores the speaker
 * volume every second. register must come before any broadcast handling, since setVolume queues
 * work on the processor it creates.
 */
package prirelor.gmmp.core;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

import java.util.Timer;

public class VolumeModifier extends BroadcastReceiver {
    /**
     * Started only for speaker mode; a switch to headset or Bluetooth, or a selection of 0 or 1,
     * cancels it.
     */
    Timer timer;
    /**
     * Single-thread processor that runs the VolumeRestoreRunnable checks; it exists between
     * register and unregister.
     */
    TaskProcessor taskProcessor;
    /**
     * Last known wired-headset state; plug broadcasts act only when it changes.
     */
    boolean headsetPlugged;
    int volumeMode;
    MusicService service;

    /**
     * A wired headset takes precedence over Bluetooth A2DP when both report on; with neither, the
     * route is speaker.
     */
    public VolumeModifier(MusicService musicService) {
        AudioManager audioManager = (AudioManager) musicService.getSystemService(Context.AUDIO_SERVICE);
        this.headsetPlugged = audioManager.isWiredHeadsetOn();
        if (this.headsetPlugged) {
            this.volumeMode = 1;
        } else if (audioManager.isBluetoothA2dpOn()) {
            this.volumeMode = 2;
        } else {
            this.volumeMode = 0;
        }
        this.service = musicService;
    }

    public void register() {
        this.taskProcessor = new TaskProcessor();
        this.taskProcessor.setMaxThreads(1);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        this.service.registerReceiver(this, intentFilter);
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes register: stops event delivery and the timer, removes the receiver, then stops the
     * processor, which drops pending restore checks.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
        cancelTimer();
        this.service.unregisterReceiver(this);
        if (this.taskProcessor != null) {
            this.taskProcessor.stop();
            this.taskProcessor = null;
        }
    }

    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public void onReceive(Context context, Intent intent) {
        boolean z;
        try {
            String action = intent.getAction();
            // c stays 65535 for any other action, so such broadcasts fall through every branch.
            // Each hash match is confirmed with equals before a case is chosen.
            char c = 65535;
            int hashCode = action.hashCode();
            if (hashCode != -549244379) {
                if (hashCode != -301431627) {
                    if (hashCode != -1676458352) {
                        if (hashCode == 1821585647 && action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                            c = 2;
                        }
                    } else if (action.equals("android.intent.action.HEADSET_PLUG")) {
                        c = 0;
                    }
                } else if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                    c = 3;
                }
            } else if (action.equals("android.media.AUDIO_BECOMING_NOISY")) {
                c = 1;
            }
            if (c == 0) {
                // A state greater than 0 counts as plugged; a missing extra reads as 0, which
                // means unplugged.
                if (intent.getIntExtra("state", 0) > 0) {
                    z = true;
                } else {
                    z = false;
                }
                if (this.headsetPlugged != z) {
                    this.headsetPlugged = z;
                    // While on Bluetooth a plug change is only recorded, so the Bluetooth volume
                    // stays in force.
                    if (this.volumeMode != 2) {
                        if (this.headsetPlugged) {
                            applyHeadsetVolume();
                        } else {
                            applySpeakerVolume();
                        }
                    }
                }
            } else if (c != 1) {
                // A Bluetooth disconnect returns to the headset or speaker volume, following the
                // last plug state.
                if (c == 2) {
                    if (this.headsetPlugged) {
                        applyHeadsetVolume();
                    } else {
                        applySpeakerVolume();
                    }
                } else if (c == 3) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BluetoothClass deviceClass = device != null ? device.getBluetoothClass() : null;
                    // A device with no reported class is treated as audio; any other major class
                    // leaves the volume alone.
                    if (deviceClass == null || deviceClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                        applyBluetoothVolume();
                    }
                }
            } else {
                // Becoming noisy stores the current volume for the active route without changing
                // it.
                saveVolume(this.volumeMode);
            }
        } catch (Exception e) {
            Logger.logException("VolumeModifier", e);
        }
    }

    /**
     * Auto-volume mode 1 applies the configured default, mode 2 applies the last stored value, and
     * any other value leaves the volume as it is; the route is recorded as headset in every case.
     */
    private void applyHeadsetVolume() {
        cancelTimer();
        int stringAsInt = PreferenceUtil.getStringAsInt(this.service, "audio_autovolume_mode", "0");
        if (stringAsInt != 1) {
            if (stringAsInt == 2) {
                setVolume(getStoredVolume(1));
            }
        } else {
            setVolume(getDefaultVolume(1));
        }
        this.volumeMode = 1;
    }

    /**
     * Handles the mode preference the same way as the headset case. Afterwards it starts the
     * one-second save timer only when the current selection is 2.
     */
    private void applySpeakerVolume() {
        int stringAsInt = PreferenceUtil.getStringAsInt(this.service, "audio_autovolume_mode", "0");
        if (stringAsInt != 1) {
            if (stringAsInt == 2) {
                setVolume(getStoredVolume(0));
            }
        } else {
            setVolume(getDefaultVolume(0));
        }
        this.volumeMode = 0;
        if (this.service != null && SelectionEvent.currentSelection() == 2) {
            startTimer();
        }
    }

    /**
     * Stores volume as a fraction of the maximum, e.g. 6 of 15 gives 0.4, so it survives different
     * maximums. An unknown mode writes nothing.
     */
    void saveVolume(int i) {
        AudioManager audioManager = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
        float streamMaxVolume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / ((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.service).edit();
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    edit.putFloat("audio_autovolume_stored_bluetooth", streamMaxVolume);
                }
            } else {
                edit.putFloat("audio_autovolume_stored_headset", streamMaxVolume);
            }
        } else {
            edit.putFloat("audio_autovolume_stored_speaker", streamMaxVolume);
        }
        edit.apply();
    }

    /**
     * Bluetooth counterpart of applyHeadsetVolume, which also cancels the speaker timer.
     */
    private void applyBluetoothVolume() {
        cancelTimer();
        int stringAsInt = PreferenceUtil.getStringAsInt(this.service, "audio_autovolume_mode", "0");
        if (stringAsInt != 1) {
            if (stringAsInt == 2) {
                setVolume(getStoredVolume(2));
            }
        } else {
            setVolume(getDefaultVolume(2));
        }
        this.volumeMode = 2;
    }

    /**
     * Converts the fraction to a volume step by truncation, e.g. 0.5 of 15 gives 7, and shows the
     * system volume UI. It then queues a delayed check that reapplies the same step if it has
     * changed. Requires register to have created the processor.
     */
    private void setVolume(float f) {
        AudioManager audioManager = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = (int) (((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * f);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, AudioManager.FLAG_SHOW_UI);
        this.taskProcessor.addTask(new VolumeRestoreRunnable(this, audioManager, streamMaxVolume));
    }

    /**
     * Configured default fraction per route: 0.5 for speaker and Bluetooth and 0.2 for headset
     * when unset; an unknown route gives 0.5.
     */
    private float getDefaultVolume(int i) {
        float f = 0.5f;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    f = PreferenceUtil.getFloat(this.service, "audio_autovolume_default_bluetooth", 0.5f);
                }
            } else {
                f = PreferenceUtil.getFloat(this.service, "audio_autovolume_default_headset", 0.2f);
            }
        } else {
            f = PreferenceUtil.getFloat(this.service, "audio_autovolume_default_speaker", 0.5f);
        }
        return f;
    }

    /**
     * Last fraction saveVolume wrote for the route, with the same fallbacks as the defaults.
     */
    private float getStoredVolume(int i) {
        float f = 0.5f;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    f = PreferenceUtil.getFloat(this.service, "audio_autovolume_stored_bluetooth", 0.5f);
                }
            } else {
                f = PreferenceUtil.getFloat(this.service, "audio_autovolume_stored_headset", 0.2f);
            }
        } else {
            f = PreferenceUtil.getFloat(this.service, "audio_autovolume_stored_speaker", 0.5f);
        }
        return f;
    }

    /**
     * Replaces any running timer. The first tick runs at once and then once per second, and each
     * tick stores the volume for whatever volumeMode holds at that moment.
     */
    private void startTimer() {
        cancelTimer();
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(new AutoVolumeTimerTask(this), 0, 1000);
    }

    /**
     * EventBus delivers this on the main thread. Selection 2 resumes the speaker timer, 0 or 1
     * stops it, and other values are ignored.
     */
    public void onEventMainThread(SelectionEvent selectionEvent) {
        try {
            int selection = selectionEvent.getSelection();
            if (selection == 2) {
                resumeTimer();
            } else if (selection == 1 || selection == 0) {
                stopTimer();
            }
        } catch (Exception e) {
            Logger.logException("VolumeModifier", e);
        }
    }

    /**
     * Starts the timer only on speaker and only if none exists, so repeated events don't restart
     * it.
     */
    private void resumeTimer() {
        if (this.volumeMode == 0 && this.timer == null) {
            startTimer();
        }
    }

    private void stopTimer() {
        cancelTimer();
    }
}
