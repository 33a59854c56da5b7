/*
 * Static helpers behind user actions: cycling repeat and shuffle modes, stepping volume, tempo and
 * rating, toggling mono output and deleting tracks from storage. Mode, mono and tempo changes are
 * only written to shared preferences, and a preference listener such as MusicServicePrefListener
 * applies the keys it handles to the service. A rating change goes to the library database, then
 * to the file's tag, then out as a SongTableEvent, in that order.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.events.SongTableEvent;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.TagWriter;

import java.io.File;
import java.util.ArrayList;

public class ActionHelper
{
  public static int cycleRepeatMode(Context context)
  {
    // The mode is stored as a string. Adding 1 and wrapping past 2 cycles 0 to 1 to 2 to 0, so an
    // unset value (default "0") becomes 1.
    int repeatMode = PreferenceUtil.getStringAsInt(context, "gen_repeat_mode", "0") + 1;
    if (repeatMode > 2) {
      repeatMode = 0;
    }
    setRepeatMode(context, repeatMode);
    return repeatMode;
  }

  public static void setRepeatMode(Context context, int newRepeatMode)
  {
    PreferenceUtil.putString(context, "gen_repeat_mode", String.valueOf(newRepeatMode));
  }


  public static void toggleShuffleMode(Context context, int defaultShuffleMode)
  {
    int shuffleMode = PreferenceUtil.getStringAsInt(context, "gen_shuffle_mode", context.getString(R.string.pref_default_shuffle_mode));

    // With defaultShuffleMode 0 the stored mode cycles 0, 1, 2, 0. Otherwise it toggles between 0
    // and the given mode: given 2, a stored 2 becomes 0, and a stored 0 or 1 becomes 2.
    int newMode = defaultShuffleMode;
    if (defaultShuffleMode == 0) {
      int chosenMode = shuffleMode + 1;
      if (chosenMode > 2) {
        chosenMode = 0;
      }
      newMode = chosenMode;
    } else {
      if (shuffleMode == defaultShuffleMode) {
        newMode = 0;
      }
    }

    storeShuffleMode(context, newMode);
  }

  public static void storeShuffleMode(Context context, int newShuffleMode)
  {
    PreferenceUtil.putString(context, "gen_shuffle_mode", String.valueOf(newShuffleMode));
  }

  /**
   * Disables shuffle
   */
  public static void resetShuffle(MusicService musicService)
  {
    // Only a non-zero stored mode is rewritten, which leaves the change to the shuffle preference
    // listener. When the stored mode is already 0, the service is set to 0 directly.
    int shuffleMode = PreferenceUtil.getStringAsInt(musicService, "gen_shuffle_mode", "0");
    if (shuffleMode != 0) {
      storeShuffleMode(musicService, 0);
    } else {
      musicService.setShuffleMode(0);
    }
  }

  public static void adjustVolume(Context context, int delta)
  {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // The current level plus delta is clamped to [0, max]. For example, level 14, delta +3 and max
    // 15 give 15. FLAG_SHOW_UI shows the system volume panel.
    int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + delta;
    int toVolume = 0;
    if (curVolume < 0) {
      toVolume = 0;
    } else if (curVolume <= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
      toVolume = curVolume;
    } else {
      toVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    // Any exception from setting the volume is logged and swallowed.
    try {
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toVolume, AudioManager.FLAG_SHOW_UI);
    }
    catch (Exception ex) {
      Logger.error("ActionHelper", ex);
    }
  }

  /**
   * Recursively tells the service of every file it removes and then deletes it. A directory is
   * deleted only after all its children succeed. Returns false on any failure or exception. A path
   * that is neither a file nor a directory returns true.
   */
  public static boolean deleteFileOrFolder(MusicService service, File file)
  {
    try {
      boolean isSuccess = true;
      if (file.isDirectory()) {
        // Once isSuccess is false, && skips the recursive call, so the remaining children are left
        // in place. listFiles can return null, and the resulting exception lands in the catch and
        // returns false.
        for (File f : file.listFiles()) {
          isSuccess = isSuccess && deleteFileOrFolder(service, f);
        }
        return (isSuccess && StorageUtil.deleteFile(service, file));
      }
      if (file.isFile()) {
        // The service is told before the delete, even if the delete then fails. A null service
        // skips this step.
        if (service != null) {
          service.onFileRemoved(file);
        }
        return StorageUtil.deleteFile(service, file);
      }
      return true;
    }
    catch (Exception ex) {
      Logger.error("ActionHelper", ex);
    }
    return false;

  }

  public static boolean deleteTracks(MusicService service, ArrayList<TrackItem> tracks)
  {
    // A null list fails, while an empty list returns true.
    if (tracks == null) {
      return false;
    }

    for (TrackItem track : tracks) {
      if (track != null) {
        // This is an exact class test, so subclasses of CueTrack skip it. The cue path is deleted
        // first, and a failure there is only logged.
        if (track.getClass() == CueTrack.class) {
          String uri = ((CueTrack) track).getPath();
          if (!new File(uri).delete()) {
            Logger.warn("ActionHelper", "Failed to delete " + uri);
          }
        }
        // Tracks with no URI are skipped. The URI string is used directly as a file path, and the
        // first failed delete returns false without touching the tracks after it.
        if (!(track.getUri() == null || deleteFileOrFolder(service, new File(track.getUri().toString())))) {
          return false;
        }
      }
    }
    return true;
  }

  public static void toggleForceMono(Context context)
  {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    // This flips the stored flag and treats an unset value as false, so the first toggle turns
    // mono on.
    boolean isForcingMono = preferences.getBoolean("audio_force_mono", false);
    PreferenceUtil.putBoolean(preferences, "audio_force_mono", !isForcingMono);
  }

  public static void adjustRating(Context context, boolean increment)
  {
    TrackItem track = SongEvent.get();
    if (track != null) {
      LibraryDatabase database = DataManager.getInstance().getDatabase();
      // The rating is read and stored by the value of getPosition(). It moves in steps of 0.5
      // clamped to [0, 5]: 4.5 up gives 5.0, and 5.0 up stays 5.0.
      long time = track.getPosition();
      float newRating = database.getRating(time);
      if (increment) {
        newRating += 0.5f;
      } else {
        newRating -= 0.5f;
      }
      if (newRating < 0.0f) {
        newRating = 0.0f;
      } else if (newRating > 5.0f) {
        newRating = 5.0f;
      }

      // A new ingest object is opened for each call and closed right after the write.
      MediaLibraryIngest ingest = new MediaLibraryIngest(context);
      ingest.setRating(time, newRating);
      ingest.close();

      // The tag holds twice the rating as an int, so 3.5 stars is written as 7.
      RatingTagUpdater ratingTagUpdater = new RatingTagUpdater((int) (2.0f * newRating));
      TagWriter.editTags(context, track.getUri().toString(), ratingTagUpdater);
      SongTableEvent.post(track);
    }
  }

  public static void adjustTempo(Context context, boolean up)
  {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    int currentTempo = preferences.getInt("audio_playback_tempo", 100);
    // Tempo is a percentage moved in steps of 10 using integer division, so 105 rounds to 100
    // before stepping: up gives 110 and down gives 90. Results are clamped to [50, 200], so 55
    // down gives 40 and then 50.
    int step = currentTempo / 10;
    if (up) {
      step++;
    } else {
      step--;
    }
    currentTempo = step * 10;
    if (currentTempo < 50) {
      currentTempo = 50;
    }
    if (currentTempo > 200) {
      currentTempo = 200;
    }

    PreferenceUtil.putInt(preferences, "audio_playback_tempo", currentTempo);
  }
}
