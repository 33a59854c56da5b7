/*
 * Owns the MediaSessionCompat for MusicService and keeps its playback state, metadata and queue in
 * line with EventBus events. The constructor creates and activates the session and reads the
 * Bluetooth preference. register() then creates the key handlers and receiver, subscribes to the
 * bus and posts QueueNotifier, which comes back through onEvent to fill the queue. The playing
 * flag from CodeHolder and the Bluetooth flag decide whether media buttons reach the session.
 * unregister() undoes register(), drops the preference listener and the service, and releases the
 * session.
 */
package prirelor.gmmp.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.CodeHolder;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.events.QueueNotifier;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.SharedEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.receivers.AndroidAutoReceiver;
import prirelor.gmmp.receivers.MediaKeyHandler;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;

public class MediaSessionManager
{

  private MediaSessionCallback callback;
  MediaSessionCompat mediaSession;
  MusicService service;
  /**
   * Metadata updates are queued here as MetadataUpdateTask jobs; the queue is stopped in
   * unregister().
   */
  private TaskProcessor taskQueue = new TaskProcessor();
  private AndroidAutoReceiver mediaButtonReceiver;
  MediaKeyHandler headsetReceiver;
  prirelor.gmmp.input.MediaKeyHandler notification;
  /**
   * Set from CodeHolder events. While it is true, handleMediaButton accepts buttons without
   * passing them to the session.
   */
  private boolean playing = false;
  boolean bluetoothControlsEnabled = true;
  private float playbackSpeed = 1.0f;

  private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new BluetoothPrefListener(this);

  public MediaSessionManager(MusicService musicService)
  {
    this.service = musicService;
    this.callback = new MediaSessionCallback(this);

    mediaSession = new MediaSessionCompat(musicService, "GMMP Music Session");
    mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
    mediaSession.setCallback(this.callback);

    this.bluetoothControlsEnabled = PreferenceUtil.getBoolean(musicService, "gen_bluetooth_controls_enabled", true);
    // The listener stays registered until unregister().
    PreferenceUtil.registerListener(musicService, prefListener);

    mediaSession.setActive(true);
  }

  public void register()
  {
    this.headsetReceiver = new MediaKeyHandler();

    this.notification = new prirelor.gmmp.input.MediaKeyHandler(this.service);

    this.mediaButtonReceiver = new AndroidAutoReceiver();
    this.mediaButtonReceiver.register(this.service);

    EventBus.getDefault().register(this);
    QueueNotifier.post();
  }

  public void unregister()
  {
    EventBus.getDefault().unregister(this);

    if (this.mediaButtonReceiver != null) {
      this.mediaButtonReceiver.unregister(this.service);
    }
    this.mediaButtonReceiver = null;

    if (this.notification != null) {
      this.notification.release();
    }
    if (this.headsetReceiver != null) {
      this.headsetReceiver.release();
    }

    PreferenceUtil.unregisterListener(this.service, this.prefListener);

    this.service = null;

    this.taskQueue.stop();
    this.mediaSession.release();
  }

  public boolean handleMediaButton(Intent intent)
  {
    boolean bSuccess;

    // Intents that are not media buttons return false. While not playing and with Bluetooth
    // controls on, the intent goes to the session callback and metadata is refreshed; the result
    // is true only if a key event was extracted. In every other case the method returns true
    // without dispatching.
    if (intent == null || !"android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {
      bSuccess = false;
    } else if (!this.playing && this.bluetoothControlsEnabled) {
      KeyEvent event = MediaButtonReceiver.handleIntent(this.mediaSession, intent);
      updateFromCurrentTrack();
      bSuccess = (event != null);
    } else {
      bSuccess = true;
    }
    return bSuccess;
  }

  final boolean shouldConsumeMediaButton(Intent intent)
  {
    boolean isSingleButtonControlled = PreferenceUtil.getBoolean(this.service, "gen_headset_singlebutton", true);
    boolean areAdvancedControlsOn = PreferenceUtil.getBoolean(this.service, "gen_advanced_media_button_controls_enabled", false);
    KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
    boolean isActionButton = "android.intent.action.MEDIA_BUTTON".equals(intent.getAction()) && keyEvent != null && 79 == keyEvent.getKeyCode();
    boolean isMediaKey = isMediaKeyEvent(intent);

    // Key 79 on a media-button intent is consumed whenever single-button handling is on (default
    // true). Otherwise, only advanced controls (default false) consume, and only for keys that are
    // neither 79 nor one of isMediaKeyEvent's codes. An intent without a key event is therefore
    // consumed exactly when advanced controls are on.
    if (isActionButton && isSingleButtonControlled) {
      return true;
    }
    return areAdvancedControlsOn && !isActionButton && !isMediaKey;
  }

  private void updateFromCurrentTrack() {
    updateMetadata(SongEvent.get());
  }

  final boolean isMediaKeyEvent(Intent intent)
  {
    KeyEvent keyEvent = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
    // Recognises key codes 79, 85, 126 and 127. A missing key event returns false.
    return (keyEvent != null && (keyEvent.getKeyCode() == 79 || keyEvent.getKeyCode() == 85 || keyEvent.getKeyCode() == 126 || keyEvent.getKeyCode() == 127));
  }

  private void updateMetadata(TrackItem track)
  {
    // Tracks without a URI are skipped. The track's string form is passed as its URI, and the work
    // is queued rather than run here.
    if (!(track == null || track.getUri() == null)) {
      String trackUri = track.toString();
      MetadataUpdateTask updateTask = new MetadataUpdateTask(this, trackUri, track);
      this.taskQueue.addTask(updateTask);
    }
  }

  public void onEventMainThread(CodeHolder codeHolder)
  {
    // Code 0 clears the playing flag, codes 1 and 2 set it, and any other code leaves it
    // unchanged.
    switch (codeHolder.getCode()) {
      case 0:
        this.playing = false;
        break;
      case 1:
      case 2:
        this.playing = true;
        break;
    }
  }

  public void onEventMainThread(SelectionEvent selectionEvent)
  {
    updatePlaybackState(selectionEvent.getSelection());
  }

  private void updatePlaybackState(int state)
  {
    // Position falls back to 0 once unregister() has cleared the service. Selection 1 maps to
    // session state 2, selection 2 to state 3, and anything else to state 1.
    int position = this.service != null ? this.service.getPlayerPosition() : 0;
    int playbackState = 1;
    switch (state) {
      case 1:
        playbackState = 2;
        break;
      case 2:
        playbackState = 3;
        break;
    }

    PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
    builder.setState(playbackState, position, this.playbackSpeed);
    // setActions takes a bitmask, and the same fixed value is sent on every update.
    builder.setActions(8063);
    // The active item id is the sticky Playlist's current index, which matches the ids that
    // updateQueue assigns.
    Playlist playlist = EventBus.getDefault().getStickyEvent(Playlist.class);
    if (playlist != null) {
      builder.setActiveQueueItemId(playlist.getCurrentIndex());
    }
    this.mediaSession.setPlaybackState(builder.build());
    // The session is reactivated on every state update.
    this.mediaSession.setActive(true);
  }

  private void updateQueue()
  {
    Playlist queue = EventBus.getDefault().getStickyEvent(Playlist.class);
    if (queue != null) {
      ArrayList<MediaSessionCompat.QueueItem> queueItems = new ArrayList();
      // The track list is copied first so the loop walks a snapshot. Each item's id is its index
      // in that snapshot.
      ArrayList copy = new ArrayList(queue.getTracks());
      for (int i = 0; i < copy.size(); i++) {
        queueItems.add(createQueueItem((TrackItem) copy.get(i), i));
      }
      this.mediaSession.setQueue(queueItems);
      this.mediaSession.setQueueTitle(this.service.getString(R.string.queue));
    }
  }

  private MediaSessionCompat.QueueItem createQueueItem(TrackItem track, int position)
  {
    MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
    // Tracks without a title fall back to the file name taken from their string form, with no
    // artist or duration.
    if (track.getTitle() != null) {
      builder.putString("android.media.metadata.TITLE", track.getTitle());
      builder.putString("android.media.metadata.ARTIST", track.getArtist());
      builder.putLong("android.media.metadata.DURATION", track.getLength());
    } else {
      builder.putString("android.media.metadata.TITLE", new File(track.toString()).getName());
    }
    return new MediaSessionCompat.QueueItem(builder.build().getDescription(), (long) position);
  }

  public void onEventMainThread(PlaybackTempoEvent playbackTempoEvent)
  {
    // A tempo change republishes the current selection's state so the new speed reaches the
    // session.
    this.playbackSpeed = this.service.getPlaybackSpeed();
    updatePlaybackState(SelectionEvent.currentSelection());
  }

  public void onEventMainThread(SongEvent songEvent)
  {
    updateMetadata(songEvent.getSong());
  }

  public void onEventMainThread(NowPlayingTextEvent event)
  {
    updateMetadata(SongEvent.get());
  }

  /**
   * These two handlers use onEvent rather than onEventMainThread, so they run on whichever thread
   * posts the event.
   */
  public void onEvent(SharedEvent sharedEvent)
  {
    updateQueue();
  }

  public void onEvent(QueueNotifier queueNotifier)
  {
    updateQueue();
  }

  public MediaSessionCompat getMediaSession()
  {
    return this.mediaSession;
  }
}
