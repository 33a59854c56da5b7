/*
 * Watches wired headset plugs, Bluetooth connection changes, noisy-audio and dock broadcasts, and
 * wraps each intent in a HeadsetActionTask. Each task goes to a TaskProcessor limited to one
 * thread, so at most one task runs at a time. Plug preferences are cached as three-flag arrays
 * that HeadsetPrefsListener refreshes. These arrays, a bound MusicServiceConnection and a partial
 * wake lock reach the task through package-private fields. The lifecycle is constructor, start,
 * stop, then destroy; intents that arrive while dispatcher is null are dropped.
 */
package prirelor.gmmp.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.events.CodeHolder;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.views.MultiSelectListPreference;

import java.util.HashSet;

/**
 * This broadcast receiver manages the following events:
 * - headphone plugged/unplugged
 * - headset plugged/unplugged ("headset" includes a microphone and headphones, this type is used for headset mics)
 * - bluetooth device on/off
 *
 */
public class HeadsetReceiver extends BroadcastReceiver
{
  private Context context;

  boolean playOnPlugin;

  /**
   * Filled in from AudioManager by updateBluetoothState, which skips the query while this is
   * already true.
   */
  boolean deviceConnected;

  boolean pausedByHeadset;

  /**
   * Changed by CodeHolder events: code 0 clears it, and codes 1 and 2 set it.
   */
  boolean carConnected;

  boolean detectOnlyA2dp;

  int resumeDelayMs;

  /**
   * Each array is indexed by input type 0, 1 or 2 and is filled from a comma-separated preference
   * by the load methods below.
   */
  boolean[] autoResumeOnPlug;

  boolean[] pauseResumeOnPlug;

  boolean[] pausePlugged;

  /**
   * Not reference counted, so a single release frees it however many times it was acquired.
   */
  PowerManager.WakeLock wakeLock;

  long lastChangeTime;

  MusicServiceConnection playbackController;

  TaskProcessor dispatcher;

  /**
   * Kept in a field because SharedPreferences holds its listeners only weakly; a listener created
   * inline could be collected and stop firing.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new HeadsetPrefsListener( this );

  public HeadsetReceiver(Context context)
  {
    this.context = context;

    // Read from preferences here and written back only through setPlayOnPlugin.
    playOnPlugin = PreferenceUtil.getBoolean(context, "misc_play_on_plugin", false);
    deviceConnected = false;
    pausedByHeadset = false;
    carConnected = false;

    autoResumeOnPlug = new boolean[3];
    pauseResumeOnPlug = new boolean[3];
    pausePlugged = new boolean[3];

    PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    // Created once and reused; only acquireWakeLock acquires it, and only releaseWakeLock releases
    // it.
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "HeadsetBcastReceiver");
    wakeLock.setReferenceCounted(false);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    loadAutoResumeTypes(prefs);
    loadPauseResumeTypes(prefs);
    loadPausePlayTypes(prefs);
    detectOnlyA2dp = prefs.getBoolean("gen_bluetooth_detect_only_a2dp", true);
    // Seconds to milliseconds: the default 1 gives 1000.
    resumeDelayMs = prefs.getInt("gen_bluetooth_resume_delay", 1) * 1000;
    // The listener is registered last, after the arrays are allocated and loaded, so a change
    // callback never indexes a null array.
    prefs.registerOnSharedPreferenceChangeListener(prefsListener);

    playbackController = new MusicServiceConnection(context);
  }

  /**
   * Undoes the constructor. setPlayOnPlugin runs before context is cleared because it writes
   * through that context. Afterwards playbackController is null, which startController and
   * stopController both check.
   */
  public void destroy()
  {
    PreferenceUtil.unregisterListener(context, prefsListener);
    setPlayOnPlugin(false);
    prefsListener = null;
    context = null;
    playbackController.release();
    playbackController = null;
  }

  /**
   * @param context context
   */
  public void start(Context context)
  {
    // Each start makes a new processor and stop discards it, so the receiver can be started again
    // after a stop.
    dispatcher = new TaskProcessor();
    dispatcher.setMaxThreads(1);

    Logger.info("HeadsetBcastReceiver", "starting");

    // Register to listen for Headset and Bluetooth intents
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    intentFilter.addAction(Intent.ACTION_DOCK_EVENT);

    intentFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
    intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
    // stop must be given the same context, or unregisterReceiver cannot find this registration.
    context.registerReceiver(this, intentFilter);
    // Subscribes onEvent(CodeHolder) on the default EventBus until stop unregisters it.
    EventBus.getDefault().register(this);

    startController();
  }

  public void startController()
  {
    if (playbackController != null)
    {
      playbackController.bindService(false);
    }
  }

  /**
   * Requires a prior start: dispatcher.stop() throws NullPointerException when dispatcher is null.
   */
  public void stop(Context context)
  {
    Logger.info("HeadsetBcastReceiver", "stopping");
    stopController();
    EventBus.getDefault().unregister(this);
    context.unregisterReceiver(this);
    dispatcher.stop();
    dispatcher = null;
    // Released last, so a lock held by a task does not outlive the stopped receiver.
    releaseWakeLock();
  }

  public void stopController()
  {
    if (playbackController != null)
    {
      playbackController.unbindService(false);
    }
  }

  final void releaseWakeLock()
  {
    if (wakeLock.isHeld())
    {
      wakeLock.release();
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // The task is built even when dispatcher is null and is then dropped; onReceive does no other
    // work itself.
    HeadsetActionTask task = new HeadsetActionTask(this, intent);
    if (dispatcher != null)
    {
      dispatcher.addTask(task);
    }
  }

  boolean isPausePlayType(int inputType)
  {
    // True only when inputType is 0, 1 or 2 and its flag is set. Any other value gives false
    // without indexing the array; the two methods below follow the same pattern.
    return ((pausePlugged[0]) && inputType == 0) || ((pausePlugged[1]) && inputType == 1) || ((pausePlugged[2]) && inputType == 2);
  }

  boolean isAutoResumeType(int inputType)
  {
    return ((autoResumeOnPlug[0]) && inputType == 0) || ((autoResumeOnPlug[1]) && inputType == 1) || ((autoResumeOnPlug[2]) && inputType == 2);
  }

  boolean isPauseResumeType(int inputType)
  {
    return ((pauseResumeOnPlug[0]) && inputType == 0) || ((pauseResumeOnPlug[1]) && inputType == 1) || ((pauseResumeOnPlug[2]) && inputType == 2);
  }

  // Seconds to hold the wake lock: 0 holds it without timeout, -1 not at all
  private long getPreventSleepMillis()
  {
    // Preference strings map to seconds: "10" gives 600 and "60" gives 3600. An unlisted value
    // keeps the initial -1, the same as "off".
    String preventSleep = PreferenceUtil.getString(this.context, "gen_headset_plug_prevent_sleep", "off");
    long result = -1L;
    switch (preventSleep)
    {
      case "off":
        result = -1;
        break;
      case "10":
        result = 600;
        break;
      case "60":
        result = 3600;
        break;
      case "on":
        result = 0L;
        break;
    }
    return result;
  }

  final void acquireWakeLock()
  {
    // Acts only when the lock is not held, so a running timeout is never restarted or extended.
    if (!wakeLock.isHeld())
    {
      long preventSleep = getPreventSleepMillis();
      if (preventSleep == 0L)
      {
        wakeLock.acquire();
      }
      else if (preventSleep > 0L)
      {
        // Seconds to milliseconds: "10" maps to 600 seconds, so the lock is held for 600 * 1000 =
        // 600000 ms. A result of -1 acquires nothing.
        wakeLock.acquire(preventSleep * 1000);
      }
    }
  }

  /**
   * @param msg
   *          message
   */
  public void onEvent(CodeHolder msg)
  {
    // Only code 0 refreshes deviceConnected, after clearing carConnected. Codes other than 0, 1
    // and 2 are ignored.
    switch (msg.getCode())
    {
      case 0:
        carConnected = false;
        updateBluetoothState();
        break;
      case 1:
      case 2:
        carConnected = true;
        break;
    }
  }

  private void updateBluetoothState()
  {
    // Skips the check when already connected, or after destroy has set context to null.
    if ((deviceConnected) || (context == null))
    {
      return;
    }

    AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    final boolean wiredOn = audioMgr.isWiredHeadsetOn();
    final boolean bluetoothOn = audioMgr.isBluetoothA2dpOn();
    // Connected when audio is on either a wired headset or A2DP.
    deviceConnected = (bluetoothOn) || (wiredOn);
  }

  void setPlayOnPlugin(boolean newPlayOnPlugin)
  {
    // Writes only on a real change, so repeated calls with the same value touch neither
    // preferences nor the log.
    if (this.playOnPlugin != newPlayOnPlugin)
    {
      this.playOnPlugin = newPlayOnPlugin;
      PreferenceUtil.putBoolean(context, "misc_play_on_plugin", newPlayOnPlugin);
      Logger.info("HeadsetBcastReceiver", "Play on plugin = " + newPlayOnPlugin);
    }
  }

  void loadAutoResumeTypes(SharedPreferences prefs)
  {
    // All three flags are cleared first, so a type removed from the preference is switched off. An
    // empty string then leaves every flag false.
    for (int i = 0; i < 3; i++)
    {
      autoResumeOnPlug[i] = false;
    }

    String typeStr = prefs.getString("gen_headset_plug_autoresume3", "");
    if (!"".equals(typeStr))
    {
      // The cast assumes parseValues returns a HashSet of Integer. Each value must be 0, 1 or 2
      // because it indexes the three-element array; for example "0,2" sets flags 0 and 2.
      HashSet<Integer> autoResumeTypes = (HashSet<Integer>) MultiSelectListPreference.parseValues( typeStr );
      for ( int autoResumeType : autoResumeTypes )
      {
        autoResumeOnPlug[autoResumeType] = true;
      }
    }
  }

  void loadPauseResumeTypes(SharedPreferences prefs)
  {
    for (int i = 0; i < 3; i++)
    {
      pauseResumeOnPlug[i] = false;
    }

    // When the key is absent, the default "0,1" enables types 0 and 1.
    String typeStr = prefs.getString("gen_headset_plug_pauseplay_resume3", "0,1");
    if (!"".equals(typeStr))
    {
      HashSet<Integer> pauseResumeTypes = (HashSet<Integer>) MultiSelectListPreference.parseValues( typeStr );
      for ( int pauseResumeType : pauseResumeTypes )
      {
        pauseResumeOnPlug[pauseResumeType] = true;
      }
    }
  }

  void loadPausePlayTypes(SharedPreferences prefs)
  {
    for (int i = 0; i < 3; i++)
    {
      pausePlugged[i] = false;
    }

    // When the key is absent, the default "0,1,2" enables all three types.
    String typeStr = prefs.getString("gen_headset_plug_pauseplay3", "0,1,2");
    if (!"".equals(typeStr))
    {
      HashSet<Integer> pausePlugTypes = (HashSet<Integer>) MultiSelectListPreference.parseValues( typeStr );
      for ( int pausePlugType : pausePlugTypes )
      {
        pausePlugged[pausePlugType] = true;
      }
    }
  }

}
