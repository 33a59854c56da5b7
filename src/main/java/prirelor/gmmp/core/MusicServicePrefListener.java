/*
 * Applies shared-preference changes to a running MusicService, with one switch case per key.
 * Library-related keys notify a change on MusicLibraryLoader.REFRESH_URI. Shuffle and repeat
 * changes are handed to the service task thread as ShuffleModeTask and RepeatModeTask. The
 * remaining keys set service fields or call service methods directly, and keys with no case are
 * ignored.
 */
package prirelor.gmmp.core;

import android.content.SharedPreferences;

import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.util.Logger;

class MusicServicePrefListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
  final MusicService service;

  MusicServicePrefListener(MusicService musicService)
  {
    this.service = musicService;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    switch (key) {
      case "lib_album_filtering_count": {
        this.service.getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
        break;
      }

      case "scanner_initial_scan": {
        // Registers an observer on REFRESH_URI with descendants excluded. On its first change,
        // MediaScanObserver unregisters this stored observer and runs MediaScanTask.
        this.service.wakeLockObserver = new MediaScanObserver(this, null);
        this.service.getContentResolver().registerContentObserver(MusicLibraryLoader.REFRESH_URI, false, this.service.wakeLockObserver);
        break;
      }

      case "gen_shuffle_mode": {
        // The mode is stored as a string, so a non-numeric value throws NumberFormatException
        // here. The task compares the mode with the service's current one before acting.
        int mode = Integer.parseInt(sharedPreferences.getString("gen_shuffle_mode", "0"));
        ShuffleModeTask task = new ShuffleModeTask(this, mode);
        this.service.runOnTaskThread(task);
        break;
      }

      case "audio_obey_audiofocus_requests": {
        if (sharedPreferences.getBoolean("audio_obey_audiofocus_requests", true)) {
          this.service.initAudioFocus();
        }
        else {
          this.service.releaseAudioFocus();
        }
        break;
      }

      case "gen_display_wake_mode": {
        int mode  = Integer.parseInt(sharedPreferences.getString("gen_display_wake_mode", "1"));
        // The wake lock is updated only when the mode actually changes.
        if (mode != this.service.wakeMode) {
          this.service.wakeMode = mode;
          Logger.debug("MusicService", "Wake mode changed to: " + this.service.wakeMode);
          this.service.updateWakeLock();
        }
        break;
      }

      case "gen_lockscreen_player": {
        boolean isLockscreen  = sharedPreferences.getBoolean("gen_lockscreen_player", false);
        this.service.setLockscreenEnabled(isLockscreen);
        break;
      }

      case "gen_repeat_mode": {
        RepeatModeTask task = new RepeatModeTask(this);
        this.service.runOnTaskThread(task);
        break;
      }

      case "gen_headset_plug_pauseplay3": {
        // An empty selection string disables the headset receiver. Any other value, including the
        // default, enables it.
        boolean isHeadsetPluggedPlaypause  = !"".equals(sharedPreferences.getString("gen_headset_plug_pauseplay3", "0,1,2"));
        service.setHeadsetReceiverEnabled(isHeadsetPluggedPlaypause);
        break;
      }

      case "gen_display_on_during_playback": {
        this.service.keepScreenOn = sharedPreferences.getBoolean("gen_display_on_during_playback", false);
        if (this.service.keepScreenOn) {
          // Only wakeMode is set here: 6 when the screen should stay on, 1 otherwise.
          this.service.wakeMode = 6;
        } else {
          this.service.wakeMode = 1;
        }
        break;
      }

      case "scanner_add_mp4": {
        // Both scanner keys recompute the static extension list from the player before requesting
        // a library refresh, so the refresh sees the new list.
        MusicService.extensions = this.service.player.getScannableExtensions();
        this.service.getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
        break;
      }

      case "scanner_add_3gp": {
        MusicService.extensions = this.service.player.getScannableExtensions();
        this.service.getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
        break;
      }

      case "lib_album_filtering_duration": {
        this.service.getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
        break;
      }
      case "gen_notification_style":
      case "gen_notification_show_album_art":
      case "gen_expanded_notifications":
      case "gen_notifications_invert_colors":
      case "gen_notification_dismissable": {
        // Any of these five keys recomputes the compact flag, where style "0" means compact. The
        // notification is rebuilt only while the service is in the foreground.
        this.service.useCompactNotification = sharedPreferences.getString("gen_notification_style", "0").equals("0");
        if (this.service.foregroundActive) {
          this.service.buildNotification();
          this.service.updateNotificationContent(false);
        }
        break;
      }

      case "gen_notification_show_when_paused": {
        boolean shouldShowWhenPaused = sharedPreferences.getBoolean("gen_notification_show_when_paused", true);

        // This acts only when playState's selection is 1.
        if (this.service.playState.getSelection() == 1) {
          if (shouldShowWhenPaused) {
            this.service.postNotification(true);
          } else {
            this.service.showNotificationIfNeeded();
          }
        }
        break;
      }

      default:
        break;
    }
  }
}
