/*
 * Runs the music playback service. initialize(), called from onCreate, builds everything the
 * service uses: a queue (Playlist), a PlayerManager that holds a current source and a queued next
 * source, the foreground notification, wake locks, broadcast receivers and a media session.
 * onDestroy tears it all down. Screens, intents and EventBus ObjectEvents reach the service
 * through public methods, and most of these only post a task to one TaskProcessor thread; those
 * tasks call back into the package-private methods here. advanceTrack() moves the queue on
 * according to the shuffle mode. queueNextTrack() keeps the player's next source in step, so the
 * player can move on by itself. playState (0 stopped, 1 paused, 2 playing) is reposted sticky on
 * each change and drives notification icons, audio focus and end-of-queue handling.
 */
package prirelor.gmmp.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;
import android.widget.RemoteViews;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.cast.CastManager;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AndroidAutoHelper;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.cue.EmbeddedCueFile;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.data.query.TrackQuery;
import prirelor.gmmp.data.mediastore.MediaStoreSync;
import prirelor.gmmp.data.playlist.PlaylistFactory;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.data.scanner.ScanScheduler;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.CanonicalUpdateState;
import prirelor.gmmp.events.FlagEvent;
import prirelor.gmmp.events.IntEvent;
import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.ProgressEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.ShuffleEvent;
import prirelor.gmmp.events.SharedEvent;
import prirelor.gmmp.events.QueueReloadEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.events.SongTableEvent;
import prirelor.gmmp.events.VoiceSearchEvent;
import prirelor.gmmp.license.LicenseCallback;
import prirelor.gmmp.license.LicenseReceiver;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.receivers.CommandReceiver;
import prirelor.gmmp.receivers.HeadsetReceiver;
import prirelor.gmmp.receivers.LockscreenReceiver;
import prirelor.gmmp.receivers.WifiStatusReceiver;
import prirelor.gmmp.util.CompatibilityUtil;
import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ServiceBinder;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.views.MultiSelectListPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class MusicService extends MediaBrowserServiceCompat {
    public static final String[] SUPPORTED_EXTENSIONS = { "mp3", "ogg", "wav", "m4a", "flac", "tta", "ape", "wv", "wma", "mpc", "m4b", "opus", "aac", "oga", "3gp", "mp4" };

    /**
     * Static and mutable. It starts as the built-in list, and initialize() replaces it with the
     * player's scannable extensions, so its contents depend on whether a service instance has
     * started in this process.
     */
    public static String[] extensions = SUPPORTED_EXTENSIONS;

    private static final String LOG_TAG = "MusicService";

    @SuppressWarnings("FieldCanBeLocal")
    boolean unlicensed = false;

    /**
     * Single queue for almost all playback and queue work. runOnTaskThread silently drops tasks
     * once onDestroy has stopped this and set it to null.
     */
    TaskProcessor handlerThread;
    private IBinder serviceBinder;

    PhoneCallListener remoteControlHelper;
    VolumeModifier headsetHelper;

    ContentObserver wakeLockObserver;
    PendingIntent sleepTimerIntent;

    Bookmarker bookmarker;

    PlayerManager player;

    CastManager castManager;

    MediaStoreSync mediaStoreSync;

    // Flushed by FlushCacheTask; nothing sets it (flushCache() has no caller).
    GMFragmentLoader cacheHelper;

    boolean foregroundActive;
    PowerManager.WakeLock partialWakeLock;
    boolean keepScreenOn;

    AudioFocusHandler audioFocusListener;

    CommandReceiver commandReceiver;
    LockscreenReceiver lockscreenReceiver;

    HeadsetReceiver headsetReceiver;
    WifiStatusReceiver wifiReceiver;

    Playlist queue;
    private boolean serviceStarted = false;

    /**
     * Shared event object whose selection is the play state: 0 stopped, 1 paused, 2 playing.
     * setPlayState reposts it sticky after every call, and onEvent(SelectionEvent) turns it into a
     * public PLAY, PAUSE or STOP broadcast.
     */
    SelectionEvent playState;
    LicenseReceiver licenseReceiver;
    ScanScheduler fileScanner;
    boolean useCompactNotification;
    /**
     * 0 is off, 1 shuffles within the queue and 2 picks random tracks from the whole library,
     * matching the names setShuffleMode logs. It is loaded from gen_shuffle_mode in initialize().
     */
    int shuffleMode;
    PowerManager.WakeLock playbackWakeLock;
    Notification notification;
    int wakeMode;
    Random random;
    /**
     * These four listeners are handed to the player in initialize(). Follow the setter calls there
     * rather than the field names: errorCallback is the playback-end listener, trackCallback the
     * track-change listener, trackChangedCallback the error listener and trackMatcher the queue
     * listener. onDestroy nulls all four.
     */
    private ErrorCallback errorCallback = new StopPlaybackListener(this);
    private TrackCallback trackCallback = new PlaybackCompletionListener(this);
    private TrackChangedCallback trackChangedCallback = new AutoAdvanceListener(this);
    private TrackMatcher trackMatcher = new AutoAdvanceChooser(this);

    boolean shuffleFlag;

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new MusicServicePrefListener(this);

    /**
     * Library positions of tracks left behind in collection shuffle. advanceTrack pushes one per
     * move and drops index 0, the oldest entry, once the stack holds more than 100.
     */
    Stack<Long> playedHistory;
    /**
     * Millisecond resume point. It is set only when entering pause, and setPlayState sets it to
     * zero for any other state. It is stored under music_service_saved_position and reloaded by
     * restoreSavedPosition at startup. startPlayback uses it only while the state is stopped.
     */
    int savedPosition;

    DspController dspController;

    Scrobbler mediaSessionHelper;
    MediaSessionManager mediaSession;

    File externalPlayedFile;

    Handler handler = new ServiceHandler(this);

    LicenseCallback licenseCallback = new LicenseCheckCallback(this);

    /**
     * Rebuilds partialWakeLock with the current wakeMode flags plus ON_AFTER_RELEASE. If the old
     * lock was held, it is released and the new one is acquired, so a wake-mode change during
     * playback keeps a lock held. The lock is not reference counted, so a single release() undoes
     * any number of acquire() calls.
     */
    final void updateWakeLock() {
        boolean held = partialWakeLock != null && partialWakeLock.isHeld();

        if (held) {
            partialWakeLock.release();
        }

        partialWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(wakeMode | PowerManager.ON_AFTER_RELEASE, LOG_TAG);
        partialWakeLock.setReferenceCounted(false);

        if (held) {
            partialWakeLock.acquire();
        }
    }

    final void setHeadsetReceiverEnabled(boolean state) {
        // Creating only when null and destroying only when non-null makes repeated calls with the
        // same state do nothing, so the receiver is never started twice.
        if (state) {
            if (headsetReceiver == null) {
                headsetReceiver = new HeadsetReceiver(getApplicationContext());
                headsetReceiver.start(this);
            }
        } else {
            if (headsetReceiver != null) {
                headsetReceiver.stop(this);
                headsetReceiver.destroy();

                headsetReceiver = null;
            }
        }
    }

    private void restoreSavedPosition() {
        // The default of 0 means there is no resume point; startPlayback then falls back to the
        // track's bookmark.
        savedPosition = PreferenceUtil.getInt(this, "music_service_saved_position", 0);
    }

    final void setLockscreenEnabled(boolean state) {
        // Same pattern as the headset receiver: the lockscreen receiver is registered at most once
        // and is nulled after it is unregistered, so calls can be repeated.
        if (state) {
            if (lockscreenReceiver == null) {
                lockscreenReceiver = new LockscreenReceiver();
                lockscreenReceiver.register(this);
            }
        } else {
            if (lockscreenReceiver != null) {
                lockscreenReceiver.unregister();
                lockscreenReceiver = null;
            }
        }
    }

    /**
     * The handler is created once and reused. Focus is requested now only while playing, or when
     * the last focus change saved by onEvent(ProgressEvent) was a gain. The default
     * AUDIOFOCUS_LOSS means nothing is requested if no change has ever been saved.
     */
    final void initAudioFocus() {
        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusHandler(getApplicationContext());
        }

        if (playState.getSelection() == 2 ||
                PreferenceUtil.getInt(this, "saved_audio_focus", AudioManager.AUDIOFOCUS_LOSS) == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusListener.requestFocus();
        }
    }

    private void sendActionBroadcast(String s) {
        Intent i = new Intent();
        i.setAction(s);
        sendBroadcast(i);
    }

    /**
     * Only refreshes the player's queued next source through queueNextTrack(false). It does not
     * start or resume playback.
     */
    final void skipToNextTrackAndPlay() {
        queueNextTrack(false);
    }

    public void runOnTaskThread(Runnable r) {
        // Tasks posted before initialize() or after onDestroy are dropped without an error, and so
        // are null runnables.
        if (handlerThread != null && r != null) {
            handlerThread.addTask(r);
        }
    }

    /**
     * Chooses the track the player should move to when the current one ends, then hands it over.
     * Repeat mode 2 without force picks the current track again. Collection shuffle picks a random
     * library track. Queue shuffle asks the queue to choose an index. Otherwise the index is
     * current + 1, and getTrack may give null past the end. Nothing changes during a crossfade, so
     * the pending next source is not replaced mid-fade.
     */
    private void queueNextTrack(boolean force) {
        int oldPosition = queue.getCurrentIndex();
        if (player != null && player.isCrossfading()) {
            return;
        }

        TrackItem track;
        boolean markForSkip = true;
        if (!force && PreferenceUtil.getStringAsInt(this, "gen_repeat_mode", "0") == 2) {
            track = queue.getTrack(oldPosition);
        } else {
            if (shuffleMode == 2) {
                track = DataManager.getInstance().getDatabase().getRandomTrack(this);
            } else {
                int newPosition;
                if (shuffleMode == 1) {
                    queue.chooseNextIndex();
                    newPosition = queue.getNextIndex();
                } else {
                    newPosition = oldPosition + 1;
                }

                track = queue.getTrack(newPosition);

                TrackItem playerNextTrack = player.getNextSource();
                // markForSkip ends false only when the chosen track is already the player's next
                // source. That means the same object, or the same library position with a Uri and
                // either a position other than -1 or matches(). Example: two tracks both at
                // position 42 with Uris are not requeued. Two file tracks at -1 must also pass
                // matches().
                markForSkip = !((track != null) && (playerNextTrack != null) && (
                        (track == playerNextTrack)
                                || ((track.getPosition() == playerNextTrack.getPosition())
                                && (track.getUri() != null)
                                && ((track.getPosition() != -1L) || (track.matches(playerNextTrack))))));
            }
        }

        // In the repeat and collection-shuffle branches markForSkip stays true, so those tracks
        // are always requeued. A bookmark time above zero queues the track to start there;
        // otherwise the offset variant is used.
        if (markForSkip) {
            int startPosition = bookmarker.getBookmarkTime(this, track);
            if (startPosition > 0) {
                player.queueNextSource(track, startPosition);
            } else {
                player.queueNextSourceFromOffset(track);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the sticky service. If no notification has been
        // built yet, the service drops any foreground state. The intent itself is handled later on
        // the task thread.
        if (intent == null && notification == null) {
            Logger.warn(LOG_TAG, "Service was previously killed or stopped incorrectly.  Forcing MusicService to be a background service");
            stopForeground(true);
        }

        runOnTaskThread(new IntentHandlerTask(this, intent));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown order matters. The task thread stops first, so no queued task touches the
        // members nulled below. Position and bookmark are saved while player and bookmarker still
        // exist. The player is paused before the cast manager detaches and only then released.
        // Everything sits in one try block, so an exception partway logs and skips the rest, but
        // releaseWakeLocks after the catch always runs.
        super.onDestroy();

        Logger.debug(LOG_TAG, "Shutting down music service");

        try {
            // Guards against a second call, or a call when initialize() never completed, because
            // every member below is assumed non-null.
            if (!serviceStarted) {
                return;
            }
            serviceStarted = false;

            handlerThread.stop();
            handlerThread = null;

            sendActionBroadcast("prirelor.gmmp.service.STOPPED");
            saveCrossfadeState();
            savePlaybackPosition(false);

            PreferenceUtil.unregisterListener(this, prefListener);
            // An empty string stands for "no file"; initialize() skips an empty stored path when
            // restoring externalPlayedFile.
            PreferenceUtil.putString(this, "external_played_path", externalPlayedFile != null ? externalPlayedFile.getAbsolutePath() : "");

            // Get rid of the notification
            stopForeground(true);
            foregroundActive = false;

            playedHistory.clear();
            cancelSleepTimer();
            setLockscreenEnabled(false);
            releaseAudioFocus();

            if (mediaStoreSync != null) {
                mediaStoreSync.release();
            }

            bookmarker.close();
            bookmarker = null;

            wifiReceiver.unregister();
            wifiReceiver = null;

            commandReceiver.unregister(this);
            commandReceiver = null;

            fileScanner.release();
            fileScanner = null;

            remoteControlHelper.stop();
            remoteControlHelper = null;

            setHeadsetReceiverEnabled(false);

            headsetHelper.unregister();
            headsetHelper = null;

            EventBus.getDefault().unregister(this);

            mediaSessionHelper.release();
            mediaSessionHelper = null;

            if (mediaSession != null) {
                mediaSession.unregister();
            }

            // The queue was posted sticky in initialize(); removing it keeps subscribers from
            // receiving a destroyed queue after the service is gone.
            EventBus.getDefault().removeStickyEvent(queue);

            queue.destroy();
            queue = null;

            errorCallback = null;
            trackCallback = null;
            trackChangedCallback = null;
            trackMatcher = null;

            if (player.isPlaying()) {
                player.pause();
            }

            castManager.detach();
            castManager = null;

            player.release();
            player = null;

            dspController.release();
            dspController = null;

            wakeLockObserver = null;

            if (licenseReceiver != null) {
                licenseReceiver.stopListening(this);
                licenseReceiver = null;
            }
        } catch (Exception e) {
            Logger.exception(LOG_TAG, e);
        }

        releaseWakeLocks();
    }

    /**
     * Stores a bookmark at the current player position for the current source, but only when not
     * stopped and only for tracks the bookmarker accepts. The null checks let it run at any point
     * of teardown.
     */
    private void saveCrossfadeState() {
        if ((playState.getSelection() != 0) && (bookmarker != null) && (player != null)) {
            TrackItem track = player.getCurrentSource();
            if ((track != null) && bookmarker.isBookmarkable(this, track)) {
                bookmarker.storeBookmark(track, getPlayerPosition());
            }
        }
    }

    /**
     * Skips a zero position unless forced. A forced write stores zero and so clears an old resume
     * point. stopPlayback and handleEndOfPlayback force it; setPlayState does not.
     */
    public void savePlaybackPosition(boolean force) {
        if (savedPosition > 0 || force) {
            PreferenceUtil.putInt(this, "music_service_saved_position", savedPosition);
        }
    }

    public void cancelSleepTimer() {
        // Synchronized on the service, the same lock scheduleSleepTimer and ObjectEvent 300 use,
        // so cancel, schedule and the firing reset don't interleave on sleepTimerIntent.
        synchronized (this) {
            if (sleepTimerIntent != null) {
                Logger.info(LOG_TAG, "Sleep timer canceled");
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sleepTimerIntent);
                sleepTimerIntent = null;
            }
        }
    }

    /**
     * Focus is abandoned only when not stopped, but the handler is dropped in every case, so
     * initAudioFocus must run again before focus can be regained.
     */
    final void releaseAudioFocus() {
        if (audioFocusListener != null) {
            if (playState.getSelection() != 0) {
                audioFocusListener.abandonFocus();
            }
            audioFocusListener = null;
        }
    }

    /**
     * Both locks are non-reference-counted, so one release each is enough whatever number of
     * acquires came before.
     */
    final void releaseWakeLocks() {
        if (partialWakeLock != null && partialWakeLock.isHeld()) {
            partialWakeLock.release();
        }

        if (playbackWakeLock != null && playbackWakeLock.isHeld()) {
            playbackWakeLock.release();
        }
    }

    public int getPlayerPosition() {
        // Returns 0 when the player is gone, which keeps seek and bookmark code working during
        // teardown.
        return player != null ? player.getPosition() : 0;
    }

    /**
     * Media-button intents go to the media session first and stop here if it consumes them.
     * FOREGROUND promotes the service. BACKGROUND while not playing removes the notification only
     * when it is dismissable and not set to stay when paused; in that case
     * showNotificationIfNeeded passes false. Command intents go to commandReceiver. A shuffle or
     * repeat toggle in the background first builds the foreground notification so the change
     * shows, then demotes again unless playing.
     */
    public void handleIntent(Intent intent) {
        if (intent == null || mediaSession.handleMediaButton(intent)) {
            return;
        }

        final String action = intent.getAction();
        if (!foregroundActive && "prirelor.gmmp.service.FOREGROUND".equals(action)) {
            startForegroundNotification();
        } else if ((playState.getSelection() != 2) && foregroundActive
                && "prirelor.gmmp.service.BACKGROUND".equals(intent.getAction())) {
            if (!PreferenceUtil.getBoolean(this, "gen_notification_show_when_paused", false) &&
                    PreferenceUtil.getBoolean(this, "gen_notification_dismissable", true)) {
                showNotificationIfNeeded();
            }
        } else if (action != null && action.startsWith("prirelor.gmmp.classic.command")) {
            if (!foregroundActive && (action.equals("prirelor.gmmp.classic.command.TOGGLE_SHUFFLE") ||
                    action.equals("prirelor.gmmp.classic.command.TOGGLE_REPEAT"))) {
                startForegroundNotification();

                if (playState.getSelection() != 2) {
                    showNotificationIfNeeded();
                }
            }

            if (commandReceiver != null) {
                commandReceiver.onReceive(this, intent);
            }
        }
    }

    /**
     * Builds a fresh notification and starts the foreground with id 2, the same id
     * postNotification uses, then fills in track text. It does nothing if the service is already
     * in the foreground.
     */
    private void startForegroundNotification() {
        if (!foregroundActive) {
            buildNotification();
            startForeground(2, notification);
            foregroundActive = true;
            updateNotificationContent(false);
        }
    }

    // show or hide notification depending on preference
    final void showNotificationIfNeeded() {
        // Leaves the foreground either way. The notification stays only when
        // gen_notification_show_when_paused is on; its default is true here.
        demoteFromForeground(PreferenceUtil.getBoolean(this, "gen_notification_show_when_paused", true));
    }

    /**
     * Stops the headset controller first, then posts PlayerStoppedEvent for other parts of the
     * app.
     */
    public void onPlayerStopped() {
        if (headsetReceiver != null) {
            headsetReceiver.stopController();
        }

        EventBus.getDefault().post(new PlayerStoppedEvent());
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O on. The id must match the one buildNotification
        // passes to NotificationCompat.Builder. Low importance, with sound, vibration, lights and
        // badge off, keeps playback updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "gmmpMusicChannel";
            String name = "Playback Channel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager manager;
            manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * From Android 10 on, the system night mode replaces the preference entirely, so
     * gen_notifications_invert_colors matters only on older versions.
     */
    private boolean shouldInvertNotificationColors() {
        boolean useDarkTheme = PreferenceUtil.getBoolean(this, "gen_notifications_invert_colors", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int uiMode = getResources().getConfiguration().uiMode;
            useDarkTheme = (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }

        return useDarkTheme;
    }

    /**
     * Replaces the notification object with a new one. The small layout is picked by
     * useCompactNotification and inversion; if expanded notifications are wanted, a big layout
     * with an extra exit button is added. The buttons broadcast command intents with request code
     * 0 and FLAG_UPDATE_CURRENT, and the differing actions keep the PendingIntents apart. Track
     * text and art are left to updateNotificationContent.
     */
    final void buildNotification() {
        final String packageName = getPackageName();

        boolean useInverseViews = shouldInvertNotificationColors();

        RemoteViews views = useCompactNotification
                ? new RemoteViews(packageName, useInverseViews ? R.layout.notification_controls_simple_layout_inverse : R.layout.notification_controls_simple_layout)
                : new RemoteViews(packageName, useInverseViews ? R.layout.notification_controls_layout_inverse : R.layout.notification_controls_layout);

        views.setOnClickPendingIntent(R.id.widget_playpause_button, PendingIntent.getBroadcast(this, 0, new Intent("prirelor.gmmp.classic.command.PLAYPAUSE"), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_next_button, PendingIntent.getBroadcast(this, 0, new Intent("prirelor.gmmp.classic.command.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.widget_prev_button, PendingIntent.getBroadcast(this, 0, new Intent("prirelor.gmmp.classic.command.PREV"), PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "gmmpMusicChannel");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_status);
        builder.setContent(views);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0));
        // Ongoing (the user can't swipe it away) exactly when the dismissable preference is off.
        builder.setOngoing(!PreferenceUtil.getBoolean(this, "gen_notification_dismissable", true));
        notification = builder.build();

        final boolean showAlbumArt = PreferenceUtil.getBoolean(this, "gen_notification_show_album_art", true);

        // Is the big notification wanted?
        boolean wantsBigNotifications = PreferenceUtil.getBoolean(this, "gen_expanded_notifications", true);
        if (wantsBigNotifications) {
            RemoteViews bigViews = new RemoteViews(packageName,
                    useCompactNotification
                            ? (useInverseViews ? R.layout.notification_controls_simple_big_layout_inverse : R.layout.notification_controls_simple_big_layout)
                            : (useInverseViews ? R.layout.notification_controls_big_layout_inverse : R.layout.notification_controls_big_layout)
            );

            bigViews.setOnClickPendingIntent(R.id.widget_playpause_button, PendingIntent.getBroadcast(this, 0, new Intent("prirelor.gmmp.classic.command.PLAYPAUSE"), PendingIntent.FLAG_UPDATE_CURRENT));
            bigViews.setOnClickPendingIntent(R.id.widget_next_button, PendingIntent.getBroadcast(this, 0, new Intent("prirelor.gmmp.classic.command.NEXT"), PendingIntent.FLAG_UPDATE_CURRENT));
            bigViews.setOnClickPendingIntent(R.id.widget_prev_button, PendingIntent.getBroadcast(this, 0, new Intent("prirelor.gmmp.classic.command.PREV"), PendingIntent.FLAG_UPDATE_CURRENT));
            bigViews.setOnClickPendingIntent(R.id.notif_exit_button, PendingIntent.getBroadcast(this, 0, new Intent("prirelor.gmmp.classic.command.EXIT"), PendingIntent.FLAG_UPDATE_CURRENT));

            if (!showAlbumArt) {
                bigViews.setViewVisibility(R.id.widget_album_art, View.GONE);
            } else {
                bigViews.setViewVisibility(R.id.widget_album_art, View.VISIBLE);
            }

            notification.bigContentView = bigViews;
        }

        if (!showAlbumArt) {
            views.setViewVisibility(R.id.widget_album_art, View.GONE);
        } else {
            views.setViewVisibility(R.id.widget_album_art, View.VISIBLE);
        }
    }

    // Update the notification content
    final void updateNotificationContent(boolean updated) {
        if (updated) {
            buildNotification();
        }

        if ((notification == null) || !shouldShowNotification()) {
            return;
        }

        TrackItem currentTrack = queue.getCurrentTrack();

        if ((currentTrack == null) || (currentTrack.getUri() == null)) {
            return;
        }

        String artistName;
        String trackName;
        int trackDuration;
        int trackYear;
        String albumName;

        // Need to update track, artist, album name, album cover
        // Also duration, trackno, year

        Tag taggedInfo = new Tag(currentTrack.toString());

        if (currentTrack.getClass() == UriTrack.class) {
            artistName = taggedInfo.getArtist();
            trackName = taggedInfo.getTrackName();
            trackDuration = taggedInfo.getLength();
            albumName = taggedInfo.getAlbum();
            trackYear = taggedInfo.getYear();
        } else {
            CueTrack track = (CueTrack) currentTrack;

            artistName = track.getArtist();
            trackName = track.getTitle();
            trackDuration = track.getLength();
            albumName = track.getAlbum();
            trackYear = track.getYear();
        }

        // Only an empty title falls back to the file name taken from the track's string form.
        if ("".equals(trackName)) {
            trackName = new File(currentTrack.toString()).getName();
        }

        RemoteViews views = notification.contentView;
        RemoteViews bigViews = notification.bigContentView;

        boolean expandedViews = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gen_expanded_notifications", true);
        // With expanded notifications on, a missing big view counts as an error just like a
        // missing small view.
        if (views == null || (bigViews == null && expandedViews)) {
            Logger.error(LOG_TAG, "Notification contentView is null");
            return;
        }

        updatePlayStateIcons();

        views.setTextViewText(R.id.widget_track_track, trackName);
        views.setTextViewText(R.id.widget_track_artist, artistName);

        if (bigViews != null) {
            bigViews.setTextViewText(R.id.widget_track_track, trackName);
            // The compact big layout has no album field, so the album is joined to the artist, for
            // example "Artist - Album". The album is read from the Tag even for cue tracks.
            if (useCompactNotification) {
                String albumName2 = taggedInfo.getAlbum();
                if (!albumName2.equals("")) {
                    artistName += " - " + albumName2;
                }
            }
            bigViews.setTextViewText(R.id.widget_track_artist, artistName);
        }

        // Full layouts also show the track number, which is the queue index + 1, plus album, year
        // and formatted duration. The number and its dot are hidden when the queue has one track
        // or none.
        if (!useCompactNotification) {
            int currentTrackNo = queue.getCurrentIndex() + 1;

            views.setTextViewText(R.id.widget_track_trackno, String.valueOf(currentTrackNo));
            views.setTextViewText(R.id.widget_track_album, albumName);
            views.setTextViewText(R.id.widget_track_year, Integer.toString(trackYear));
            views.setTextViewText(R.id.widget_track_trackduration, StringUtil.formatTime(trackDuration));

            if (queue.getTrackCount() > 1) {
                views.setViewVisibility(R.id.widget_track_trackno, View.VISIBLE);
                views.setViewVisibility(R.id.widget_track_trackno_dot, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.widget_track_trackno, View.GONE);
                views.setViewVisibility(R.id.widget_track_trackno_dot, View.GONE);
            }

            if (bigViews != null) {
                bigViews.setTextViewText(R.id.widget_track_trackno, String.valueOf(currentTrackNo));
                bigViews.setTextViewText(R.id.widget_track_album, albumName);
                bigViews.setTextViewText(R.id.widget_track_year, Integer.toString(trackYear));
                bigViews.setTextViewText(R.id.widget_track_trackduration, StringUtil.formatTime(trackDuration));

                if (queue.getTrackCount() > 1) {
                    bigViews.setViewVisibility(R.id.widget_track_trackno, View.VISIBLE);
                    bigViews.setViewVisibility(R.id.widget_track_trackno_dot, View.VISIBLE);
                } else {
                    bigViews.setViewVisibility(R.id.widget_track_trackno, View.GONE);
                    bigViews.setViewVisibility(R.id.widget_track_trackno_dot, View.GONE);
                }
            }
        }

        // Art is loaded by a task on the task thread, while the text is posted right away by
        // refreshNotification below.
        runOnTaskThread(new ArtLoadTask(this, currentTrack, views, bigViews));

        refreshNotification();
    }

    // Remove the service from the foreground, keeping the notification if requested
    final void demoteFromForeground(boolean keepNotification) {
        // stopForeground(true) removes the notification and false keeps it; either way the flag
        // records that the service is no longer in the foreground.
        stopForeground(!keepNotification);
        foregroundActive = false;
    }

    // Return true when the notification should be shown in any state
    private boolean shouldShowNotification() {
        // The notification counts as visible while in the foreground, or when it is kept after
        // pausing.
        return foregroundActive || PreferenceUtil.getBoolean(this, "gen_notification_show_when_paused", true);
    }

    // Set the icons for play or pause
    private void updatePlayStateIcons() {
        if (notification == null) {
            Logger.warn(LOG_TAG, "Notification is null, playstate update failed");
            return;
        }

        // Change the play/pause button based on the state
        boolean useInverseViews = shouldInvertNotificationColors();
        RemoteViews views = notification.contentView;
        if (views != null) {
            views.setImageViewResource(R.id.widget_playpause_button, useInverseViews
                    ? (playState.getSelection() == 2 ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp)
                    : (playState.getSelection() == 2 ? R.drawable.ic_pause_black_48dp : R.drawable.ic_play_arrow_black_48dp));

            RemoteViews bigViews = notification.bigContentView;
            if (bigViews != null) {
                bigViews.setImageViewResource(R.id.widget_playpause_button,
                        (playState.getSelection() == 2 ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp));
            }
        }
    }

    /**
     * Loads and sets album art for the provided notification
     *
     * @param views     Standard format notification
     * @param bigViews  Big format notification
     * @param smallArt  Album art for the standard notification
     * @param largeArt  Album art for the big notification
     */
    final void setAlbumArt(RemoteViews views, RemoteViews bigViews,
                           Future<Bitmap> smallArt, Future<Bitmap> largeArt) {
        // Blocks on both futures, so it belongs on the task thread. Missing small art falls back
        // to the default cover. Missing large art clears the big art image and hides it. The small
        // art is copied into the big view's own album-art slot only when the album-art preference
        // is on.
        Bitmap bitmapArt = null;
        Bitmap largeBitmap = null;

        // A failure loading the small art skips loading the large art
        try {
            if (smallArt != null) {
                bitmapArt = smallArt.get();
            }

            if ((bigViews != null) && (largeArt != null)) {
                largeBitmap = largeArt.get();
            }
        } catch (ExecutionException ex) {
            Logger.exception(LOG_TAG, ex.getMessage(), ex);
        } catch (Exception ex) {
            Logger.exception(LOG_TAG, ex);
        }

        if (bitmapArt != null) {
            views.setImageViewBitmap(R.id.widget_album_art, bitmapArt);
        } else {
            views.setImageViewResource(R.id.widget_album_art, R.drawable.ic_np_default_album_cover);
        }

        if (bigViews != null) {
            if (largeBitmap != null) {
                bigViews.setImageViewBitmap(R.id.notif_big_album_art, largeBitmap);
            } else {
                bigViews.setImageViewBitmap(R.id.notif_big_album_art, null);
            }
            bigViews.setViewVisibility(R.id.notif_big_album_art, largeBitmap != null ? View.VISIBLE : View.GONE);

            if (PreferenceUtil.getBoolean(this, "gen_notification_show_album_art", true)) {
                if (bitmapArt != null) {
                    bigViews.setImageViewBitmap(R.id.widget_album_art, bitmapArt);
                } else {
                    bigViews.setImageViewResource(R.id.widget_album_art, R.drawable.ic_np_default_album_cover);
                }
            }
        }
    }

    final void refreshNotification() {
        postNotification(false);
    }

    // Send a notification update, unless the notification is hidden and the force flag is false
    final void postNotification(boolean force) {
        try {
            if (shouldShowNotification() || force) {
                Notification current = notification;
                if ((current != null) && (current.contentView != null)) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(2, current);
                } else {
                    Logger.warn(LOG_TAG, "Notification is null, cannot send notification");
                }
            }
        } catch (Throwable e) {
            Logger.exception(LOG_TAG, e);
        }
    }

    /**
     * Gets the duration from the current media player
     *
     * @return Duration, or 0 if there is no media player
     */
    public int getPlayerDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * Posts a NextTrackTask; togglePlayback and ObjectEvents 2, 300 and 1000 go through here.
     */
    public void playNextTrack() {
        runOnTaskThread(new NextTrackTask(this));
    }

    /**
     * While playing (2) this runs NextTrackTask; in any other state it runs playPreviousTrack's
     * ServiceStartTask. The actual play or pause work happens inside those tasks.
     */
    public void togglePlayback() {
        if (playState.getSelection() == 2) {
            playNextTrack();
        } else {
            playPreviousTrack();
        }
    }

    /**
     * This seeks ahead (true) or behind (false) by the configured number of seconds
     *
     * @param forward Determines whether to seek forward or backward
     */
    public void seek(boolean forward) {
        // audio_seek_time (default 5 s) is the fallback for the direction-specific keys. Example:
        // at 3,000 ms, rewinding 5 s gives 3,000 − 5,000 = −2,000, clamped to 0. Going forward is
        // not clamped to the track duration here.
        int currentPos = getPlayerPosition();

        final int DEFAULT_SEEK_TIME = 5;
        int seek = PreferenceUtil.getInt(this, "audio_seek_time", DEFAULT_SEEK_TIME);

        seek = forward
                ? PreferenceUtil.getInt(this, "audio_seek_time_ffwd", seek)
                : PreferenceUtil.getInt(this, "audio_seek_time_rwd", seek);

        int seekTime = seek * 1000;
        int newPos = currentPos + (forward ? seekTime : -seekTime);
        newPos = (newPos < 0) ? 0 : newPos;

        seekTo(newPos);
    }

    /**
     * Jump to specified position within the song
     *
     * @param newPosition New position (in milliseconds)
     */
    public void seekTo(int newPosition) {
        runOnTaskThread(new PositionSetTask(this, newPosition));
    }

    public void playPreviousTrack() {
        // Posts a ServiceStartTask.
        runOnTaskThread(new ServiceStartTask(this));
    }

    public float getPlaybackSpeed() {
        return player != null ? player.getTempo() : 1.0f;
    }

    public boolean isServiceStarted() {
        return serviceStarted;
    }

    /**
     * Entering pause (1) captures the player position into savedPosition, and any other state sets
     * it to zero. Example: pause at 61,500 ms stores 61500. Resuming sets 0, but the unforced save
     * skips zero, so 61500 stays stored until a forced save. The sticky post happens on every
     * call. Icons and the notification refresh unless the state is an unchanged stop. Focus is
     * requested only on a change.
     */
    final void setPlayState(int state) {
        boolean stateChanged = playState.getSelection() != state;
        playState.setSelection(state);

        int oldSavedPosition = savedPosition;

        if (state == 1) {
            savedPosition = player.getPosition();
        } else {
            savedPosition = 0;
        }

        if (oldSavedPosition != savedPosition) {
            savePlaybackPosition(false);
        }

        EventBus.getDefault().postSticky(playState);

        if ((playState.getSelection() != 0) || stateChanged) {
            updatePlayStateIcons();
            refreshNotification();
        }

        if (stateChanged) {
            requestAudioFocusIfActive();
        }
    }

    public void setRepeatMode(int mode) {
        runOnTaskThread(new RepeatModeSetTask(this, mode));
    }

    /**
     * Changes only the in-memory mode; storing gen_shuffle_mode is left to callers. A real change
     * clears both the queue's shuffle history and playedHistory, and setting the same mode does
     * nothing.
     */
    public void setShuffleMode(int newShuffleMode) {
        if (shuffleMode != newShuffleMode) {
            shuffleMode = newShuffleMode;

            String modeNameString = "";

            switch (shuffleMode) {
                case 2:
                    modeNameString = "collection";
                    break;

                case 1:
                    modeNameString = "playlist";
                    break;

                case 0:
                    modeNameString = "off";
                    break;
            }

            Logger.debug(LOG_TAG, "Shuffle mode set to: " + modeNameString);

            queue.clearHistory();
            playedHistory.clear();
        }
    }

    /**
     *  Cancel shuffle mode on play, if set in the preferences
     */
    final void cancelShuffleOnPlay() {
        // The empty default means no shuffle mode is cancelled on play unless the user chose
        // modes. The play-next and enqueue variants default to "1,2", which cancels both modes.
        cancelShuffleIfSet("gen_shuffle_cancel_play", "");
    }

    /**
     *  Cancel shuffle mode on play next, if set in the preferences
     */
    final void cancelShuffleOnPlayNext() {
        cancelShuffleIfSet("gen_shuffle_cancel_playnext", "1,2");
    }

    /**
     * Like most public methods from here on, this only posts a task. The queue changes later on
     * the task thread, so getQueue() read right after may not show the change yet.
     */
    public void setQueuePosition(int position) {
        runOnTaskThread(new QueueSetPositionTask(this, position));
    }

    /**
     * Reorders the queue using the supplied new positions
     *
     * @param ordering New positions for the queue
     */
    public void reorderQueue(int[] ordering) {
        runOnTaskThread(new QueueReorderTask(this, ordering));
    }

    public Playlist getQueue() {
        // The live queue object, shared with tasks and sticky subscribers. It is null after
        // onDestroy.
        return queue;
    }

    public void removeTrack(int index) {
        runOnTaskThread(new QueueRemoveTask(this, new int[] { index }));
    }

    public void removeTracks(int[] indices) {
        runOnTaskThread(new QueueRemoveTask(this, indices));
    }

    public void shuffleQueue() {
        runOnTaskThread(new QueueShuffleTask(this));
    }

    public void clearQueue() {
        Logger.info(LOG_TAG, "Clearing queue");
        runOnTaskThread(new QueueClearTask(this));
    }

    /**
     * Called when the current track changed
     * It handles updating the notification
     */
    final void onTrackChanged() {
        // Resets shuffleFlag, posts the track and index events, rebuilds the notification and
        // broadcasts TRACK_CHANGE. Many paths call it right after startPlayback, which already
        // refreshed the notification, so one change can rebuild the notification twice. A null
        // queue, as after onDestroy, makes it do nothing.
        Logger.info(LOG_TAG, "onTrackChanged()");

        if (queue != null) {
            shuffleFlag = false;

            int newIndex = queue.getCurrentIndex();

            SongEvent.post(queue.getTrack(newIndex));
            ModeEvent.post(newIndex);

            updateNotificationContent(true);

            Intent i = new Intent("prirelor.gmmp.action.TRACK_CHANGE");
            sendBroadcast(i);
        }
    }

    /**
     * A screen has bound to the service: it is sent the current track and queue position at once.
     */
    public void onClientConnected() {
        if (queue != null) {
            int index = queue.getCurrentIndex();
            SongEvent.post(queue.getTrack(index));
            ModeEvent.post(index);
        }
    }

    /**
     * Reports the player's current source, not the queue's current entry. Use
     * queue.getCurrentTrack() for the queue's view.
     */
    public TrackItem getCurrentTrack() {
        return player != null ? player.getCurrentSource() : null;
    }

    public void moveQueueItem(int from, int to) {
        runOnTaskThread(new QueueMoveTask(this, from, to));
    }

    public void playSource(TrackItem track) {
        runOnTaskThread(new PlaySourceTask(this, track));
    }

    /**
     * Replaces the whole queue with this one track at index 0. While playing it crossfades into
     * the track. Otherwise the player's queued next source is cleared (null) before startPlayback,
     * so the old next track can't follow. The listed runtime and database exceptions are logged
     * and swallowed; any others reach the task.
     */
    final void playTrackNow(TrackItem track) {
        Logger.debug(LOG_TAG, "Playing " + track);

        try {
            savedPosition = 0;

            queue.clear();
            queue.addTrack(track);
            queue.setCurrentIndex(0);

            SharedEvent.post();

            if (playState.getSelection() == 2) {
                playWithCrossfade(track);
            } else {
                player.queueNextSourceFromOffset(null);
                startPlayback(track);
                onTrackChanged();
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Logger.exception(LOG_TAG, "play() failed", e);
        } catch (SQLiteException e) {
            Logger.exception(LOG_TAG, "play() database error", e);
        }
    }

    public void addToQueue(ArrayList<TrackItem> tracks) {
        // An empty list is logged and ignored, so no task is queued.
        if (tracks.size() > 0) {
            runOnTaskThread(new AddToQueueTask(this, tracks));
        } else {
            Logger.error(LOG_TAG, "Trying to play an empty list of tracks");
        }
    }

    public void insertList(ArrayList<TrackItem> tracks, int position) {
        runOnTaskThread(new InsertListTask(this, tracks, position));
    }

    /**
     * Plays provided file, enqueues cue sheets and/or files within a folder
     * Recursively plays files from subfolders in alphanumeric order
     */
    final void enqueueFileOrFolder(File toplevelFolder, boolean recursive) {
        // A single cue file becomes its track list. Any other single file becomes a UriTrack at
        // position -1 built from its absolute path. In queue-shuffle mode either one is appended;
        // otherwise it replaces the queue and plays. For a folder, cue sheets are handled first
        // and the audio files they list are excluded, so they aren't queued twice.
        if (toplevelFolder.isFile()) {
            if (FileUtils.isCueFile(toplevelFolder)) {
                CueFile cue = new EmbeddedCueFile(this, toplevelFolder);
                if (cue.getTracks().size() > 0) {
                    ArrayList<TrackItem> tracks = new ArrayList<>();
                    tracks.addAll(cue.getTracks());

                    if (shuffleMode == 1) {
                        enqueueUris(tracks);
                    } else {
                        playTrackList(tracks);
                    }
                }
            } else {
                TrackItem track = new UriTrack(-1L,
                        Uri.parse(toplevelFolder.getAbsolutePath()));

                if (shuffleMode == 1) {
                    enqueueTrack(track);
                } else {
                    playTrackNow(track);
                }
            }
        } else {
            HashSet<File> filesToExclude = new HashSet<>();

            // Grab CUE sheets and/or files embedded inside them
            File[] foundCueFiles = toplevelFolder.listFiles(new MusicFileFilter(false, false, false, true));
            if ((foundCueFiles != null) && (foundCueFiles.length > 0)) {
                for (File cueFile : foundCueFiles) {
                    CueFile f;

                    // The first cue sheet plays when the queue is empty, and later ones are
                    // appended; clearAndEnqueueFile empties the queue first to get this behaviour.
                    if (queue.getTrackCount() == 0) {
                        f = playCueFile(cueFile);
                    } else {
                        f = enqueueCueFile(cueFile);
                    }

                    if (f != null) {
                        ArrayList<File> files = f.getFiles();

                        for (File cueSrc : files) {
                            if (!filesToExclude.contains(cueSrc)) {
                                filesToExclude.add(cueSrc);
                            }
                        }
                    }
                }
            }

            // Play files in alphanumeric order
            if (recursive) {
                MusicFileFilter musicFilter = new MusicFileFilter();

                if (filesToExclude.size() > 0) {
                    musicFilter.setExcludedFiles(filesToExclude);
                }

                File[] files = toplevelFolder.listFiles(musicFilter);
                if (files != null) {
                    Arrays.sort(files, FileSorter.getComparator());
                    FileSorter.release();

                    // Entries are recursed into one at a time only until something lands in the
                    // queue; the rest go to addFiles as plain files. Example: with 5 sorted
                    // entries where the second adds a track, the loop ends with i = 2 and
                    // remaining = 3, so entries 3 to 5 are added in one call.
                    if (files.length > 0) {
                        int i = 0;

                        // Step through the files until one starts playing
                        for (; (i < files.length) && (queue.getTrackCount() == 0); i++) {
                            enqueueFileOrFolder(files[i], true);
                        }

                        int remaining = files.length - i;
                        if (remaining > 0) {
                            File[] bitOFiles = new File[remaining];
                            System.arraycopy(files, i, bitOFiles, 0, remaining);
                            queue.addFiles(bitOFiles);
                            SharedEvent.post();
                        }
                    }
                }
            } else {
                // A flat listing. The exclusion set goes to the filter and is applied again by
                // hand below. The sorted files then replace the queue through playTrackList, even
                // in queue-shuffle mode.
                MusicFileFilter musicFilter = new MusicFileFilter(true, false, false);

                if (filesToExclude.size() > 0) {
                    musicFilter.setExcludedFiles(filesToExclude);
                }

                File[] foundMusicFiles = toplevelFolder.listFiles(musicFilter);
                if (foundMusicFiles != null) {
                    if (filesToExclude.size() > 0) {
                        ArrayList<File> filesToPlay = new ArrayList<>();

                        for (File curFile : foundMusicFiles) {
                            if (!filesToExclude.contains(curFile)) {
                                filesToPlay.add(curFile);
                            }
                        }

                        foundMusicFiles = filesToPlay.toArray(new File[filesToPlay.size()]);
                    }

                    Arrays.sort(foundMusicFiles, FileSorter.getComparator());
                    FileSorter.release();

                    ArrayList<TrackItem> tracks = new ArrayList<>();

                    for (File curFile : foundMusicFiles) {
                        tracks.add(new UriTrack(-1L, Uri.parse(curFile.getAbsolutePath())));
                    }

                    playTrackList(tracks);
                }
            }
        }
    }

    public void playFile(File file) {
        runOnTaskThread(new PlayFileTask(this, file));
    }

    final void clearAndEnqueueFile(File file, boolean recursive) {
        // Clearing first makes the folder path play the first cue sheet or file instead of
        // appending it.
        queue.clear();
        enqueueFileOrFolder(file, recursive);
    }

    public void loadPlaylist(File file) {
        runOnTaskThread(new LoadPlaylistTask(this, file));
    }

    public void scanFolder(File file) {
        runOnTaskThread(new ScanFolderTask(this, file));
    }

    public void playNext(TrackItem track) {
        runOnTaskThread(new PlayNextTask(this, track));
    }

    public void enqueueTracks(ArrayList<TrackItem> tracks) {
        runOnTaskThread(new EnqueueTracksTask(this, tracks));
    }

    public void insertFile(File file) {
        runOnTaskThread(new InsertFileTask(this, file));
    }

    public void playPlaylist(File file) {
        runOnTaskThread(new PlayPlaylistTask(this, file));
    }

    public void loadCuesheet(File file) {
        runOnTaskThread(new LoadCuesheetTask(this, file));
    }

    public void reload() {
        runOnTaskThread(new ReloadTask(this));
    }

    public void playIndex(int index) {
        runOnTaskThread(new PlayIndexTask(this, index));
    }

    public void replaceCurrentTrack(TrackItem track, int index) {
        runOnTaskThread(new ReplaceCurrentTask(this, track, index));
    }

    public boolean toggleLoop() {
        // Flips shuffleFlag and returns the new value; onTrackChanged() and stopPlayback() reset
        // it to false.
        boolean newValue = shuffleFlag ^= true;

        runOnTaskThread(new EndOrRefreshTask(this, newValue));

        return shuffleFlag;
    }

    public void playTrack(TrackItem track) {
        runOnTaskThread(new PlayTrackTask(this, track));
    }

    final void cancelShuffleOnEnqueue() {
        cancelShuffleIfSet("gen_shuffle_cancel_enqueue", "1,2");
    }

    final void enqueueTrack(TrackItem track) {
        // Appends the track, then refreshes the player's next source, so a track appended right
        // after the current one is picked up.
        Logger.info(LOG_TAG, "Enqueuing " + track);

        queue.addTrack(track);

        skipToNextTrackAndPlay();
        SharedEvent.post();
    }

    /**
     * The preference value is a comma list of shuffle modes. If the active mode (1 or 2) is in it,
     * shuffle is turned off both in memory and in gen_shuffle_mode. Example: "1,2" with mode 1
     * gives mode 0. Unlike setShuffleMode, this does not clear the shuffle histories.
     */
    private void cancelShuffleIfSet(String prefKey, String defaultValue) {
        if (shuffleMode == 0) {
            return;
        }

        String cancelShuffleSetting = PreferenceUtil.getString(this, prefKey, defaultValue);

        HashSet<Integer> shuffleSet = MultiSelectListPreference.parseValues(cancelShuffleSetting);
        // remove mode from shuffle
        if ((shuffleMode == 2 && shuffleSet.contains(2))
            || (shuffleMode == 1 && shuffleSet.contains(1))) {

            shuffleMode = 0;

            PreferenceUtil.putString(this,
                    "gen_shuffle_mode", Integer.valueOf(0).toString());
        }
    }

    public void enqueueList(ArrayList<TrackItem> tracks) {
        runOnTaskThread(new EnqueueListTask(this, tracks));
    }

    final void enqueueUris(ArrayList<TrackItem> tracks) {
        Logger.info(LOG_TAG, "Enqueuing list of Uris");

        queue.addTracks(tracks);

        skipToNextTrackAndPlay();
        SharedEvent.post();
    }

    public void enqueueFile(File file) {
        runOnTaskThread(new EnqueueFileTask(this, file));
    }

    public void enqueuePlaylist(File file) {
        runOnTaskThread(new EnqueuePlaylistTask(this, file));
    }

    /**
     * Parses the playlist with the encoding from playlist_encoding (default UTF-8). It returns
     * null instead of an empty list, so callers must check for null.
     */
    final ArrayList<TrackItem> readPlaylistTracks(File file) {
        prirelor.gmmp.data.playlist.Playlist list = PlaylistFactory.create(this, file);

        String playlistEncoding = PreferenceUtil.getString(this, "playlist_encoding", "UTF-8");
        list.load(playlistEncoding);

        ArrayList<TrackItem> tracks = list.getTracks();
        list.clear();

        return tracks.size() > 0 ? tracks : null;
    }

    public void scanFile(File file) {
        runOnTaskThread(new ScanFileTask(this, file));
    }

    /**
     * Returns the CueFile only when its tracks were enqueued. It returns null when the sheet lists
     * no files or yields no tracks, and enqueueFileOrFolder relies on a non-null result to collect
     * the files to exclude.
     */
    final CueFile enqueueCueFile(File file) {
        CueFile cueFile = CueFile.createFor(this, file);
        if (cueFile.getFiles() != null) {
            ArrayList<TrackItem> cuesheetTracks = cueFile.getTracks();
            ArrayList<TrackItem> tracks = new ArrayList<>();
            tracks.addAll(cuesheetTracks);

            if (tracks.size() > 0) {
                enqueueUris(tracks);
            } else {
                Logger.error(LOG_TAG, "Invalid cuesheet: " + file.getName());
                cueFile = null;
            }
        } else {
            Logger.error(LOG_TAG, "Invalid cuesheet: " + file.getName());
            cueFile = null;
        }
        return cueFile;
    }

    /**
     * When stopped, the inserted track becomes current and starts through skipTo. When playing or
     * paused, only the player's next source is refreshed.
     */
    final void enqueueTrackAt(TrackItem track, int position) {
        Logger.info(LOG_TAG, "Enqueuing " + track + " at position " + position);

        queue.insertTrack(track, position);

        if (playState.getSelection() == 0) {
            skipTo(position);
        } else {
            skipToNextTrackAndPlay();
        }

        SharedEvent.post();
    }

    /**
     * Same rule as enqueueTrackAt, applied to a list inserted starting at position.
     */
    private void enqueueTracksAt(ArrayList<TrackItem> tracks, int position) {
        Logger.info(LOG_TAG, "Enqueuing list of Uris at position " + position);

        queue.insertTracks(tracks, position);

        if (playState.getSelection() == 0) {
            skipTo(position);
        } else {
            skipToNextTrackAndPlay();
        }

        SharedEvent.post();
    }

    /**
     * Same rule as enqueueTrackAt for a file reference; the queue turns the file into its entry.
     */
    final void enqueueFileAt(File file, int position) {
        Logger.info(LOG_TAG, "Enqueuing file reference at position " + position);

        queue.addFileAt(file, position);

        if (playState.getSelection() == 0) {
            skipTo(position);
        } else {
            skipToNextTrackAndPlay();
        }

        SharedEvent.post();
    }

    /**
     * With nothing loaded, this does a plain advance through setSkipped(false). With a source
     * loaded, it advances with singleUserPlay set; in every branch of advanceTrack that path moves
     * or resets the queue entry without calling startPlayback. It then refreshes the next source,
     * reports a started track and sets the state to playing.
     */
    final void resumeOrPlay() {
        if (player.getCurrentSource() == null) {
            setSkipped(false);
        } else {
            advanceQueue(false, true);
            skipToNextTrackAndPlay();
            mediaSessionHelper.notifyTrackStarted();
            setPlayState(2);
        }
    }

    public void stop() {
        runOnTaskThread(new StopTask(this));
    }

    final void setSkipped(boolean skipped) {
        advanceQueue(skipped, false);
    }

    private void advanceQueue(boolean skipped, boolean singleUserPlay) {
        advanceTrack(skipped, singleUserPlay, false);
    }

    /**
     * Moves the queue on by one step. onTrackCompleted passes skipped = true, and setSkipped and
     * resumeOrPlay pass false. An empty queue goes straight to end-of-playback handling.
     * Collection shuffle (2) replaces the queue with a single track. Queue shuffle (1) wraps
     * around at the end. Linear order stops at the end and hands over to handleEndOfPlayback.
     */
    final void advanceTrack(boolean skipped, boolean singleUserPlay, boolean doAutoplay) {
        if (mediaSessionHelper != null) {
            mediaSessionHelper.notifyComplete();
        }

        Logger.info(LOG_TAG, "Playing next track");

        if (queue == null) {
            Logger.error(LOG_TAG, "queue is null");
            return;
        }

        if (queue.getTrackCount() == 0) {
            handleEndOfPlayback(skipped);
            return;
        }

        // nextTrackQueued stays true only on the paths that call skipToIndex(); every other path
        // calls onTrackChanged() at the end.
        boolean nextTrackQueued = true;

        int oldSelection = queue.getCurrentIndex();
        // When skipped, the player's queued next source, or else a fresh random library track,
        // becomes the only queue entry and is crossfaded in while playing or started directly
        // otherwise.
        if (shuffleMode == 2) {
            // track might be null
            TrackItem curTrack = queue.getCurrentTrack();

            if (curTrack != null) {
                playedHistory.push(curTrack.getPosition());

                if (playedHistory.size() > 100) {
                    playedHistory.remove(0);
                }
            }

            if (skipped) {
                TrackItem nextTrack = player.getNextSource();
                if (nextTrack == null) {
                    nextTrack = DataManager.getInstance().getDatabase().getRandomTrack(this);
                }

                queue.clear();
                queue.addTrack(nextTrack);
                SharedEvent.post();

                if (playState.getSelection() == 2) {
                    playWithCrossfade(nextTrack);
                } else {
                    startPlayback(nextTrack, true);
                    onTrackChanged();
                }

                return;
            }

            TrackItem queuedTrack = player.getCurrentSource();

            // Without singleUserPlay, the player's next source is played, or a random track when
            // there is none. With it, the queue is reset to the player's current source and
            // nothing new starts.
            if (!singleUserPlay) {
                TrackItem nextS = player.getNextSource();

                if (nextS == null) {
                    playRandomTrack();
                } else {
                    playTrackNow(nextS);
                    SharedEvent.post();
                    onTrackChanged();
                }
            } else if (queuedTrack != null) {
                queue.clear();
                queue.addTrack(queuedTrack);
                onTrackChanged();
                SharedEvent.post();
            }

            return;
        }

        if (shuffleMode == 1) {
            // A next index at or past the end wraps to 0 after the shuffle history is cleared.
            // Example: with 10 tracks, a next index of 10 becomes 0. The current index is pushed
            // to history before it moves.
            int newIndex = queue.getNextIndex();

            if (newIndex >= queue.getTrackCount()) {
                queue.clearHistory();
                newIndex = 0;
            }

            queue.pushHistory();
            queue.setCurrentIndex(newIndex);

            if (skipped) {
                if (playState.getSelection() == 2) {
                    skipToIndex(queue.getCurrentIndex(), true);
                } else {
                    startPlayback(queue.getCurrentTrack(), true);
                    nextTrackQueued = false;
                }
            } else {
                if (!singleUserPlay) {
                    if (playState.getSelection() == 2) {
                        playOrCrossfade(doAutoplay);
                    } else {
                        startPlayback(queue.getCurrentTrack(), true);
                    }
                }
                nextTrackQueued = false;
            }
        } else {
            // If next() leaves the index where it was, the queue had nowhere to go, and that
            // counts as its end.
            if (queue.next() == oldSelection) {
                Logger.debug(LOG_TAG, "End of queue reached");
                handleEndOfPlayback(skipped);
                return;
            }

            // While playing and not in singleUserPlay, a skipped step fades in through skipToIndex
            // with bookmark saving, and an unskipped one goes through playOrCrossfade. When not
            // playing, only a skipped step starts the new track.
            if ((playState.getSelection() == 2) && !singleUserPlay) {
                if (skipped) {
                    skipToIndex(queue.getCurrentIndex(), true);
                } else {
                    playOrCrossfade(doAutoplay);
                    nextTrackQueued = false;
                }
            } else {
                if (skipped) {
                    startPlayback(queue.getCurrentTrack(), true);
                }
                nextTrackQueued = false;
            }
        }

        // Remove old track
        if (!skipped && PreferenceUtil.getBoolean(this, "playlist_remove_after_play", false)) {
            queue.removeTrack(oldSelection);
            SharedEvent.post();
        }

        if (!nextTrackQueued) {
            onTrackChanged();
        }
    }

    public void playPrevious() {
        runOnTaskThread(new PlayPreviousTask(this));
    }

    /**
     * The parameter receives advanceTrack's doAutoplay. When it is true and no cast connection is
     * being set up, the player crossfades to its queued next source. Otherwise the current queue
     * track is restarted from scratch.
     */
    private void playOrCrossfade(boolean isSkipped) {
        if (isSkipped && !castManager.isConnecting()) {
            player.crossfadeToNext();
        } else {
            playCurrentTrack();
        }
    }

    /**
     * A track with a bookmark above zero is played directly, with no fade, when the player needs a
     * media player for it or when crossfade isn't enabled for manual changes. Otherwise it is
     * queued at the bookmark time before the fade. A track without a bookmark always goes to
     * crossfadeToManual.
     */
    final void playWithCrossfade(TrackItem track) {
        int startPosition = bookmarker.getBookmarkTime(this, track);
        if (startPosition > 0) {
            boolean saveBookmark = PreferenceUtil.getBoolean(this, "audio_crossfade_enabled", false) &&
                    PreferenceUtil.getBoolean(this, "audio_crossfade_manual_enabled", true);

            if (player.needsMediaPlayer(track) || !saveBookmark) {
                playCurrentTrack();
                onTrackChanged();
                return;
            }

            player.queueNextSource(track, startPosition);
        }

        player.crossfadeToManual(track);
    }

    public void playAtPosition(int position) {
        runOnTaskThread(new PlayAtPositionTask(this, position));
    }

    private void skipTo(int index) {
        skipToIndex(index, false);
    }

    /**
     * savedPosition is zeroed so startPlayback doesn't carry the old pause point into the new
     * track. With saveCrossfade, the outgoing track's bookmark is saved first, and while playing
     * the service fades into the new index. Otherwise the indexed track is started directly and
     * onTrackChanged follows.
     */
    final void skipToIndex(int newPosition, boolean saveCrossfade) {
        Logger.info(LOG_TAG, "Skipping to track index: " + newPosition);

        this.savedPosition = 0;

        if (saveCrossfade && playState.getSelection() != 0) {
            bookmarker.saveBookmarkIfNeeded(this, player.getCurrentSource(), player.getPosition());
        }

        queue.setCurrentIndex(newPosition);

        if (saveCrossfade && playState.getSelection() == 2) {
            startForegroundNotification();
            acquireWakeLocks();
            playWithCrossfade(queue.getTrack(newPosition));
        } else {
            TrackItem oldTrack = player.getCurrentSource();

            // Captured before playCurrentTrack moves the state to playing; this local shadows the
            // field.
            int playState = this.playState.getSelection();
            playCurrentTrack();
            // This covers the one start startPlayback doesn't refresh: stopped, nothing loaded,
            // and the player already holding a next source. Together the two checks refresh the
            // next source in both of those cases.
            if ((playState == 0) && (oldTrack == null) && (player.getNextSource() != null)) {
                skipToNextTrackAndPlay();
            }
            onTrackChanged();
        }
    }

    public void dequeueCurrent() {
        runOnTaskThread(new DequeueTask(this));
    }

    /**
     * This starts playback if the player is not playing
     * It will start the current queue track, if nothing was loaded
     */
    final void togglePlayPause() {
        // Only starts, never pauses. With a source loaded and not playing, it enters the
        // foreground, takes wake locks and plays. Resuming from state 1 reports notifyPaused, and
        // any other state reports notifyTrackStarted. With nothing loaded but a non-empty queue,
        // the current queue track starts.
        if (player == null) {
            return;
        }

        if (player.getCurrentSource() != null) {
            if (!player.isPlaying()) {
                startForegroundNotification();
                acquireWakeLocks();
                player.play();

                if (playState.getSelection() == 1) {
                    mediaSessionHelper.notifyPaused();
                } else {
                    mediaSessionHelper.notifyTrackStarted();
                }

                setPlayState(2);
            }
        } else if (queue.getTrackCount() > 0) {
            playCurrentTrack();
            onTrackChanged();
        }
    }

    /**
     * The order is: stop the player, report the stop, set state 0 (which zeroes savedPosition),
     * drop the wake locks and adjust the notification. The forced save at the end then writes 0,
     * clearing the stored resume point.
     */
    final void stopPlayback() {
        if (player != null) {
            Logger.debug(LOG_TAG, "Stopping media player");

            player.stop();
            mediaSessionHelper.notifyStopped();
            setPlayState(0);
            releaseWakeLocks();
            showNotificationIfNeeded();
            shuffleFlag = false;

            savePlaybackPosition(true);
        }
    }

    private void startPlayback(TrackItem track) {
        startPlayback(track, false);
    }

    /**
     * doAutoplay false is a user start: foreground and wake locks, then play. doAutoplay true only
     * prepares the track and refreshes the next source, without calling play here. The start time
     * is savedPosition only while stopped; otherwise it is the track's bookmark. Example: after
     * restart, stopped with 61,500 restored, the track prepares from 61,500 ms. A failed prepare
     * calls stopPlayback, and every exception is logged and swallowed.
     */
    final void startPlayback(TrackItem track, boolean doAutoplay) {
        Logger.info(LOG_TAG, "internalPlay(): creating new MediaPlayer for Uri: " + track);

        try {
            if (!doAutoplay) {
                startForegroundNotification();
                acquireWakeLocks();
            }

            TrackItem oldTrack = player.getCurrentSource();

            int currentState = playState.getSelection();

            int startTime = ((savedPosition > 0) && (currentState == 0)) ? savedPosition
                    : bookmarker.getBookmarkTime(this, track);

            // On an automatic start while not playing, the current savedPosition is written out
            // even when it is zero.
            if (doAutoplay && (currentState != 2)) {
                savePlaybackPosition(true);
            }

            player.setCurrentSource(track);
            if (startTime > 0) {
                player.prepareFromPosition(startTime);
            } else {
                player.prepare();
            }

            if (!player.isPrepared()) {
                Logger.error(LOG_TAG, "Error playing file");
                stopPlayback();
                return;
            }

            Logger.info(LOG_TAG, "internalPlay(): player started");

            if (!doAutoplay) {
                player.play();

                // Skipped only for a start from stop with nothing loaded and a next source already
                // present; skipToIndex handles that case itself.
                if ((currentState != 0) || (oldTrack != null) || (player.getNextSource() == null)) {
                    skipToNextTrackAndPlay();
                }

                mediaSessionHelper.notifyTrackStarted();
                setPlayState(2);
            } else {
                // Start queueing next track
                skipToNextTrackAndPlay();
            }

            updateNotificationContent(true);
        } catch (Exception e) {
            Logger.exception(LOG_TAG, "Media Player error", e);
        }
    }

    /**
     * Plays the track at the queue index
     */
    final void playCurrentTrack() {
        // Starts the queue's current entry through startPlayback as a user start; a null track
        // from an out-of-range index goes straight in.
        int curIndex = queue.getCurrentIndex();
        startPlayback(queue.getTrack(curIndex));
    }

    public final void playTrackList(ArrayList<TrackItem> tracks) {
        if ((tracks != null) && (tracks.size() > 0)) {
            // Queue shuffle starts at a random index; for example 8 tracks give nextInt(8), a
            // value from 0 to 7. Otherwise playback starts at 0.
            int position = (shuffleMode == 1) ? random.nextInt(tracks.size()) : 0;
            playTrackListAt(tracks, position);
        }
    }

    /**
     * Saves the outgoing track's bookmark, then replaces the queue and resets its shuffle state.
     * position must be a valid index into tracks, because tracks.get throws otherwise. While
     * playing the new track is crossfaded in; otherwise the old next source is cleared and the
     * track starts.
     */
    final void playTrackListAt(ArrayList<TrackItem> tracks, int position) {
        if ((tracks != null) && (tracks.size() > 0)) {
            bookmarker.saveBookmarkIfNeeded(this, player.getCurrentSource(), player.getPosition());
            savedPosition = 0;

            queue.clear();
            queue.addTracks(tracks);
            queue.setCurrentIndex(position);
            queue.resetShuffleState(true);

            SharedEvent.post();

            TrackItem track = tracks.get(position);

            if (playState.getSelection() == 2) {
                playWithCrossfade(track);
            } else {
                player.queueNextSourceFromOffset(null);
                startPlayback(track);
                onTrackChanged();
            }
        }
    }

    /**
     * Same checks as enqueueCueFile, but the tracks replace the queue and start playing instead of
     * being appended.
     */
    final CueFile playCueFile(File file) {
        CueFile cueFile = CueFile.createFor(this, file);
        if (cueFile.getFiles() != null) {
            ArrayList<TrackItem> cuesheetTracks = cueFile.getTracks();
            ArrayList<TrackItem> tracks = new ArrayList<>();
            tracks.addAll(cuesheetTracks);

            if (tracks.size() > 0) {
                playTrackList(tracks);
            } else {
                Logger.error(LOG_TAG, "Invalid cuesheet: " + file.getName());
                cueFile = null;
            }
        } else {
            Logger.error(LOG_TAG, "Invalid cuesheet: " + file.getName());
            cueFile = null;
        }
        return cueFile;
    }

    /**
     * With a queue size of 0, the tracks go in at the current index itself; otherwise right after
     * it. Example: current index 3 gives an insertion at 4.
     */
    final void enqueueAfterCurrent(ArrayList<TrackItem> tracks) {
        if (queue.getQueueSize() == 0) {
            enqueueTracksAt(tracks, queue.getCurrentIndex());
        } else {
            enqueueTracksAt(tracks, queue.getCurrentIndex() + 1);
        }
    }

    /**
     * Media playback has finished - handle end of queue or repeat behaviour
     */
    final void onTrackCompleted() {
        // A non-null bookmarker also serves as a check that the service is alive, since onDestroy
        // nulls it. The outgoing bookmark is saved before the advance, and the advance runs with
        // skipped = true.
        if (bookmarker != null) {
            savedPosition = 0;

            // Repeat of a single track queues it again
            if (PreferenceUtil.getStringAsInt(this, "gen_repeat_mode", "0") == 2) {
                queueNextTrack(true);
            }

            // Save crossfade state
            bookmarker.saveBookmarkIfNeeded(this, player.getCurrentSource(), player.getPosition());

            advanceQueue(true, false);
        }
    }

    /**
     * playlist_oncompletion codes: 2 random track, 4 random album, 5 rest of album, 6 next folder,
     * 7 next file, 8 next album; anything else returns false. The default "0" with at most one
     * track becomes "7". The folder and file actions post tasks and always return false, so
     * handleEndOfPlayback treats them as a cleared queue.
     */
    private boolean handlePlaylistCompletion() {
        String addMode = PreferenceUtil.getString(this, "playlist_oncompletion", "0");
        if ((queue.getTrackCount() <= 1) && addMode.equals("0")) {
            addMode = "7";
        }

        switch (addMode) {
            case "2":
                Logger.info(LOG_TAG, "Playing random track");
                return playRandomTrack();

            case "4":
                Logger.info(LOG_TAG, "Playing random album");
                return playRandomAlbum();

            case "5":
                Logger.info(LOG_TAG, "Playing rest of album");
                return playRestOfAlbum();

            case "6":
                Logger.info(LOG_TAG, "Playing next folder");
                return playNextFolder();

            case "7":
                Logger.info(LOG_TAG, "Playing next file");
                return playNextFile();

            case "8":
                Logger.info(LOG_TAG, "Playing next album");
                return playAlbum(false);

            default:
                break;
        }

        return false;
    }

    /**
     * Plays a random track from the library
     * @return true if a random track was found
     */
    final boolean playRandomTrack() {
        // A null result from the database means the library has nothing to pick, and the method
        // then returns false without touching the queue.
        TrackItem track = DataManager.getInstance().getDatabase().getRandomTrack(this);
        if (track != null) {
            playTrackNow(track);
            SharedEvent.post();
            onTrackChanged();
            return true;
        }

        return false;
    }

    private void prepareService() {
        runOnTaskThread(new PrepareTask(this));
    }

    private void clearService() {
        runOnTaskThread(new ClearTask(this));
    }

    /**
     * Lets the queue choose the next index, then plays that index through a task; this handles
     * ObjectEvent 52.
     */
    private void playQueueStart() {
        Playlist q = getQueue();
        q.chooseNextIndex();

        playAtPosition(q.getNextIndex());
    }

    private void pauseService() {
        runOnTaskThread(new PauseTask(this));
    }

    private void startService() {
        runOnTaskThread(new StartTask(this));
    }

    /**
     * Plays a random album from the library
     * @return true if a random album was found
     */
    final boolean playRandomAlbum() {
        ArrayList<TrackItem> tracks = DataManager.getInstance().getDatabase().getRandomAlbumTracks(this);
        if ((tracks != null) && (tracks.size() > 0)) {
            playTrackList(tracks);
            SharedEvent.post();
            onTrackChanged();
            return true;
        }

        Logger.error(LOG_TAG, "Failed to find random album");

        return false;
    }

    public void setShuffle(boolean shuffle) {
        runOnTaskThread(new SetShuffleTask(this, shuffle));
    }

    /**
     * Reads the current track's album_id through a one-column cursor, whose column name goes
     * through normalizeName, and closes the cursor. The id stays -1 when no row is found. false
     * asks for the next album's tracks and true for the previous album's. Found tracks replace the
     * queue through playTrackList.
     */
    final boolean playAlbum(boolean playObservedItem) {
        TrackItem currentTrack = queue.getCurrentTrack();

        if (currentTrack != null) {
            LibraryDatabase database = DataManager.getInstance().getDatabase();

            long albumId = -1;
            Cursor cursor = database.queryTracksWithFlag(this, currentTrack, new String[]{"album_id"}, false);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    albumId = cursor.getLong(cursor.getColumnIndex(database.normalizeName("album_id")));
                }

                cursor.close();
            }

            ArrayList<TrackItem> items = !playObservedItem
                    ? database.getNextAlbumTracks(this, albumId)
                    : database.getPreviousAlbumTracks(this, albumId);

            if ((items != null) && (items.size() > 0)) {
                playTrackList(items);
                SharedEvent.post();
                onTrackChanged();
                return true;
            }
        }

        return false;
    }

    /**
     * Same lookup as playAlbum, but steps to the next or previous album of the same artist instead
     * of the next album overall.
     */
    final boolean playAlbumSongs(boolean playObservedItem) {
        TrackItem currentTrack = queue.getCurrentTrack();

        if (currentTrack != null) {
            LibraryDatabase database = DataManager.getInstance().getDatabase();

            long albumId = -1;
            Cursor cursor = database.queryTracksWithFlag(this, currentTrack, new String[]{"album_id"}, false);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    albumId = cursor.getLong(cursor.getColumnIndex(database.normalizeName("album_id")));
                }

                cursor.close();
            }

            ArrayList<TrackItem> items = !playObservedItem ? database.getNextArtistAlbumTracks(this, albumId)
                    : database.getPreviousArtistAlbumTracks(this, albumId);

            if ((items != null) && (items.size() > 0)) {
                playTrackList(items);
                SharedEvent.post();
                onTrackChanged();
                return true;
            }
        }

        return false;
    }

    /**
     * Enqueues the tracks of the current album that follow the current track
     * @return true if any track was enqueued
     */
    private boolean playRestOfAlbum() {
        int currentIndex = 0;

        TrackItem currentTrack = queue.getCurrentTrack();
        LibraryDatabase database = DataManager.getInstance().getDatabase();

        try {
            ArrayList<TrackItem> songList = database.getSongs(this, TrackQuery.byAlbum(this,
                    database.queryLong(this, "tracks", "album_id", "song_id", currentTrack.getPosition())));

            // Find the current track (tracks are returned in query order)
            for(; (currentIndex < songList.size()) && (currentTrack.getPosition() != songList.get(currentIndex).getPosition());
                  currentIndex++) {

            }

            // Remove up to and including current index
            for(int i = 0; i <= currentIndex; i++) {
                songList.remove(0);
            }

            if(songList.size() > 0) {
                int newIndex = queue.getCurrentIndex() + 1;

                enqueueAfterCurrent(songList);
                skipTo(newIndex);

                return true;
            }
        } catch(Exception e) {
            Logger.exception(LOG_TAG, e);
        }

        return false;
    }

    /**
     * Both locks must already exist; initialize() creates them. Checking isHeld avoids redundant
     * acquires on these non-counted locks.
     */
    private void acquireWakeLocks() {
        if (!partialWakeLock.isHeld()) {
            partialWakeLock.acquire();
        }

        if (!playbackWakeLock.isHeld()) {
            playbackWakeLock.acquire();
        }
    }

    public void flushCache() {
        runOnTaskThread(new FlushCacheTask(this));
    }

    /**
     * The parameter receives advanceTrack's skipped flag. With it set, mode "1", or "0" with more
     * than one track, becomes "3". The completion action runs unless the mode is "3" or repeat
     * mode is 1; it also runs when remove-after-play leaves at most one track. Otherwise an
     * uninitialized player with tracks restarts at index 0, and anything else counts as a cleared
     * queue. Example: autoplay, mode "0", 5 tracks, repeat 0 → "3" → restart or clear.
     */
    private void handleEndOfPlayback(boolean doAutoplay) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean queueCleared;
        String addMode = prefs.getString("playlist_oncompletion", "0");

        // If manually skipping, pretend we're not going to clear the queue
        if (doAutoplay && (addMode.equals("1") || (queue.getTrackCount() > 1) && addMode.equals("0"))) {
            addMode = "3";
        }

        if ((!addMode.equals("3") && (PreferenceUtil.getStringAsInt(prefs, "gen_repeat_mode", "0") != 1))
                || (prefs.getBoolean("playlist_remove_after_play", false) && (queue.getTrackCount() <= 1))) {
            if (!doAutoplay) {
                playState.setSelection(0);
            }

            queueCleared = !handlePlaylistCompletion();
        } else if ((queue.getTrackCount() > 0) && !player.isInitialized()) {
            skipTo(0);
            queueCleared = false;
        } else {
            queueCleared = true;
        }

        // A cleared queue stops everything unless something is playing again, for example after a
        // completion action started a new track.
        if (queueCleared && (playState.getSelection() != 2)) {
            setPlayState(0);
            mediaSessionHelper.notifyStopped();
            updatePlayStateIcons();
            refreshNotification();

            showNotificationIfNeeded();

            releaseWakeLocks();

            savePlaybackPosition(true);
        }
    }

    /**
     * The service receives its own sticky SelectionEvent posts from setPlayState, so every state
     * change becomes a public broadcast: 2 gives PLAY, 1 gives PAUSE, and anything else STOP.
     */
    public void onEvent(SelectionEvent event) {
        String intentPath;

        switch (event.getSelection()) {
            case 2:
                intentPath = "prirelor.gmmp.action.PLAY";
                break;

            case 1:
                intentPath = "prirelor.gmmp.action.PAUSE";
                break;

            default:
                intentPath = "prirelor.gmmp.action.STOP";
                break;
        }

        sendBroadcast(new Intent(intentPath));
    }

    public void onEvent(ShuffleEvent event) {
        // Only logs; the event's flag is reported as Wi-Fi connected or disconnected.
        Logger.debug(LOG_TAG, "Wifi is " + (event.isShuffle() ? "connected" : "disconnected"));
    }

    /**
     * Stores the reported focus value under saved_audio_focus, which initAudioFocus reads at the
     * next start.
     */
    public void onEvent(ProgressEvent progress) {
        Logger.info("AudioFocus", String.format("Focus: %d", progress.getPosition()));
        PreferenceUtil.putInt(this, "saved_audio_focus", progress.getPosition());
    }

    public void onEvent(FlagEvent self) {
        onUnlicensed();
    }

    /**
     * Command dispatch by code; most codes map to the public task-posting methods. Payload types
     * are fixed per code: 8 Float volume, 13 and 501 Long milliseconds or index, 200 and 201 an
     * optional Integer, 999 a Runnable, 1000 a Boolean. A different type throws ClassCastException
     * during delivery.
     */
    public void onEvent(ObjectEvent event) {
        if (unlicensed) {
            onUnlicensed();
            return;
        }

        switch (event.getCode()) {
            case 0:
                reload();
                break;
            case 1:
                // Previous-track code 1 is ignored while playing.
                if (SelectionEvent.currentSelection() != 2) {
                    playPreviousTrack();
                }
                break;
            case 2:
                playNextTrack();
                break;
            case 3:
                togglePlayback();
                break;
            case 4:
                stop();
                break;
            case 5:
                playPrevious();
                break;
            case 6:
                seek(true);
                break;
            case 7:
                seek(false);
                break;
            case 8:
                float vol = (Float) event.getPayload();
                if (player != null) {
                    player.setVolume(vol, vol);
                }
                break;
            case 9:
                pauseService();
                break;
            case 10:
                startService();
                break;
            case 11:
                playNextFolder();
                break;
            case 12:
                playPreviousFolder();
                break;
            case 13:
                seekTo(((Long) event.getPayload()).intValue());
                break;
            case 14:
                setShuffle(false);
                break;
            case 15:
                setShuffle(true);
                break;
            case 50:
                clearService();
                break;
            case 51:
                prepareService();
                break;
            case 52:
                playQueueStart();
                break;
            case 100:
                toggleLoop();
                break;
            case 200:
                if (event.getPayload() == null) {
                    ActionHelper.toggleShuffleMode(this, 0);
                } else {
                    ActionHelper.storeShuffleMode(this, (Integer) event.getPayload());
                }
                break;
            case 201:
                // no payload means cycle
                if (event.getPayload() == null) {
                    ActionHelper.cycleRepeatMode(this);
                } else {
                    ActionHelper.setRepeatMode(this, ((Integer) event.getPayload()).intValue());
                }
                break;
            // The sleep timer has fired: the service moves to the next track and clears
            // sleepTimerIntent under the same lock, so isSleepTimerActive reports false
            // afterwards.
            case 300:
                playNextTrack();

                synchronized(this) {
                    sleepTimerIntent = null;
                }
                break;
            case 500:
                prepareService();

                ActionHelper.storeShuffleMode(this, 2);
                break;
            case 501:
                playAtPosition(((Long) event.getPayload()).intValue());
                break;
            case 999:
                Runnable r = (Runnable) event.getPayload();
                runOnTaskThread(r);
                break;
            // While playing, the next track is requested first; the play-on-start task then runs
            // after it on the same thread.
            case 1000:
                if (playState.getSelection() == 2) {
                    playNextTrack();
                }

                Boolean doPlayOnStart = (Boolean) event.getPayload();
                runOnTaskThread(new PlayOnStartTask(this, doPlayOnStart));
                break;
            default:
                break;
        }
    }

    /**
     * Marks the library as modified and posts ObjectEvent 0, which comes back here as reload().
     */
    public void onEvent(IntEvent event) {
        PreferenceUtil.putBoolean(this, "modification_detected", true);
        ObjectEvent.post(0);
    }

    public void onEvent(NowPlayingTextEvent event) {
        updateNotificationContent(false);
    }

    /**
     * Refreshes the notification text, then lets a task apply the updated song table to the queue;
     * a null table skips the queue update.
     */
    public void onEvent(SongTableEvent event) {
        updateNotificationContent(false);

        // Ensure the queue is updated
        Hashtable<String, String> songTable = event.getSongs();
        if (songTable != null) {
            runOnTaskThread(new UpdateQueueTask(this, songTable));
        }
    }

    public void onEvent(VoiceSearchEvent vse) {
        runOnTaskThread(new ResolveRequestTask(this, vse));
    }

    /**
     * Runs on EventBus's background thread, not the task thread. initialize() posts the event
     * once, when the canonical update hasn't been recorded and the library has tracks. Afterwards
     * the queue is asked to reload.
     */
    public void onEventBackgroundThread(CanonicalUpdateState status) {
        MediaLibraryIngest mediaNormalizer = new MediaLibraryIngest(this);
        mediaNormalizer.fixUriFormats();

        QueueReloadEvent.post();
    }

    public DspController getPlayerController() {
        return dspController;
    }

    public void setDspEnabled(boolean enabled) {
        player.setDspEnabled(enabled);
    }

    public boolean hasBookmark() {
        return (bookmarker != null) && bookmarker.hasBookmark(queue.getCurrentTrack());
    }

    /**
     * Returns the new state: true when a bookmark was just stored, false when one was deleted.
     * Without a bookmarker the local stays true, so the result is false.
     */
    public boolean toggleBookmark() {
        boolean wasPlaying = true;

        TrackItem track;
        if (bookmarker != null) {
            track = queue.getCurrentTrack();
            wasPlaying = bookmarker.hasBookmark(track);

            if (wasPlaying) {
                bookmarker.deleteBookmarksForSong(track);
            } else {
                bookmarker.storeBookmark(track, getPlayerPosition());
            }
        }

        return !wasPlaying;
    }

    /**
     * Always returns false because the work happens in a task. The folder may be null when nothing
     * is playing.
     */
    public boolean playNextFolder() {
        File folder = getCurrentTrackFolder();
        runOnTaskThread(new NextFolderTask(this, folder));
        return false;
    }

    public void playPreviousFolder() {
        File folder = getCurrentTrackFolder();
        runOnTaskThread(new PreviousFolderTask(this, folder));
    }

    // Get the folder for the currently playing track
    private File getCurrentTrackFolder() {
        TrackItem trackItem = queue.getCurrentTrack();

        File folder = null;
        if ((trackItem != null) && (trackItem.getUri() != null)) {
            String filename = trackItem.toString();

            File file = new File(filename);
            folder = file.getParentFile();
        }

        return folder;
    }

    // Start the file scanner service
    private void startQuickScan(File dir) {
        Intent scanIntent = new Intent(getApplicationContext(), FileScanService.class);
        scanIntent.setAction("prirelor.gmmp.filescanservice.quick_scan");
        scanIntent.putExtra("quick_scan_folder", dir.getAbsolutePath());
        FileScanService.start(this, scanIntent);
    }

    private boolean playNextFile() {
        return playFileTask(false);
    }

    final void playPreviousFile() {
        playFileTask(true);
    }

    // advanceType: false = next, true = previous
    private boolean playFileTask(boolean advanceType) {
        TrackItem trackItem = queue.getCurrentTrack();
        if ((trackItem != null) && (trackItem.getUri() != null)) {
            runOnTaskThread(new PlayAdjacentFileTask(this, trackItem, advanceType));
        }

        return false;
    }

    /**
     * Cancelling first makes a new duration replace any running timer, because scheduleSleepTimer
     * does nothing while one is set. Example: 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms.
     * Values above 35,791 minutes overflow int.
     */
    public void startSleepTimer(int minutes) {
        cancelSleepTimer();
        scheduleSleepTimer(minutes);
    }

    private void scheduleSleepTimer(int minutes) {
        synchronized (this) {
            if (sleepTimerIntent == null) {
                Logger.info(LOG_TAG, "Starting sleep timer");

                Intent intent = new Intent();
                intent.setAction("prirelor.gmmp.classic.command.SLEEP_TIMER");

                // Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent for this action,
                // which is the one cancelSleepTimer hands to AlarmManager.
                sleepTimerIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                CompatibilityUtil.scheduleExactAlarm(this, minutes * 60 * 1000, sleepTimerIntent);
            }
        }
    }

    public boolean isSleepTimerActive() {
        return sleepTimerIntent != null;
    }

    private void requestAudioFocusIfActive() {
        // Used only after a state change; stopped (0) never requests focus, and a dropped handler
        // (null) means focus handling is off.
        if (audioFocusListener != null && playState.getSelection() != 0) {
            audioFocusListener.requestFocus();
        }
    }

    // Moves on from a file that was removed while it is playing or queued next
    public void onFileRemoved(File file) {
        if (file != null && file.isFile()) {
            Uri uri = Uri.parse(file.getAbsolutePath());

            TrackItem currentSource = player.getCurrentSource();
            TrackItem nextSource = player.getNextSource();

            if (currentSource != null && currentSource.getUri().equals(uri)) {
                if (nextSource != null && (playState.getSelection() == 2 || shuffleMode != 0
                        || queue.getCurrentIndex() + 1 < queue.getTrackCount())) {
                    advanceQueue(false, false);
                } else {
                    reload();
                }
            } else if (nextSource != null && nextSource.getUri().equals(uri)) {
                player.queueNextSourceFromOffset(null);
            }
        }
    }

    public File getExternalPlayedFile() {
        return externalPlayedFile;
    }

    public void setExternalPlayedFile(File file) {
        externalPlayedFile = file;
    }

    /**
     * Ordinary service startup
     */
    private void initialize() {
        // Order matters. The task thread exists before the player that receives it. The queue is
        // posted before the scrobbler that takes it, and playState exists before EventBus
        // registration and before audio focus reads it. Both wake locks exist before anything can
        // acquire them. ServiceInitTask is queued near the end, but serviceStarted is set last, so
        // that task can run before the flag is true.
        handlerThread = new TaskProcessor();
        player = new PlayerManager(getApplicationContext(), handlerThread);
        extensions = player.getScannableExtensions();

        player.setPlaybackEndListener(errorCallback);
        player.setTrackChangeListener(trackCallback);
        player.setErrorListener(trackChangedCallback);
        player.setQueueListener(trackMatcher);

        castManager = new CastManager();
        castManager.attach(this, player);

        queue = new Playlist(getApplicationContext());
        EventBus.getDefault().postSticky(queue);

        // MediaSession
        mediaSession = new MediaSessionManager(this);
        setSessionToken(mediaSession.getMediaSession().getSessionToken());

        mediaSessionHelper = new Scrobbler(this, queue);

        playState = new SelectionEvent(0);
        EventBus.getDefault().postSticky(playState);

        foregroundActive = false;
        partialWakeLock = null;
        shuffleFlag = false;

        random = new Random();

        EventBus.getDefault().register(this);

        dspController = new DspController(this);

        headsetHelper = new VolumeModifier(this);
        headsetHelper.register();

        SharedPreferences prefUtil = PreferenceManager.getDefaultSharedPreferences(this);

        // Wake lock mode from the preferences
        wakeMode = PreferenceUtil.getStringAsInt(prefUtil, "gen_display_wake_mode", "1");
        updateWakeLock();

        keepScreenOn = prefUtil.getBoolean("gen_display_on_during_playback", false);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        playbackWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
        playbackWakeLock.setReferenceCounted(false);

        // Check if headset-related actions should autoplay or stop
        String headsetSetting = prefUtil.getString("gen_headset_plug_pauseplay3", "0,1,2");

        // Only an empty selection disables the headset receiver; the default "0,1,2" enables it.
        if (!"".equals(headsetSetting)) {
            setHeadsetReceiverEnabled(true);
        }

        remoteControlHelper = new PhoneCallListener();
        remoteControlHelper.start(this);

        // Set shuffle from saved preference
        shuffleMode = PreferenceUtil.getStringAsInt(prefUtil, "gen_shuffle_mode", "0");

        restoreSavedPosition();

        fileScanner = new ScanScheduler(this);

        // Register for service command broadcasts
        commandReceiver = new CommandReceiver();
        commandReceiver.register(this);

        wifiReceiver = new WifiStatusReceiver();
        wifiReceiver.register(this);

        // Init bookmarker
        bookmarker = new Bookmarker();
        bookmarker.init(this);

        playedHistory = new Stack();

        String notificationStyle = prefUtil.getString("gen_notification_style", "0");
        // Style "0", which is also the default, selects the compact layouts in buildNotification.
        useCompactNotification = notificationStyle.equals("0");

        // Register lockscreen receiver
        setLockscreenEnabled(prefUtil.getBoolean("gen_lockscreen_player", false));

        if (prefUtil.getBoolean("audio_obey_audiofocus_requests", true)) {
            initAudioFocus();
        }

        prefUtil.registerOnSharedPreferenceChangeListener(prefListener);

        String playActivityPath = prefUtil.getString("external_played_path", "");
        if (!"".equals(playActivityPath)) {
            externalPlayedFile = new File(playActivityPath);
        }

        DataManager.getInstance().getDatabase().open(getApplicationContext());

        sendActionBroadcast("prirelor.gmmp.service.STARTED");

        runOnTaskThread(new ServiceInitTask(this));

        // Done once: the update is marked as finished whether or not it was posted, and it is
        // posted only when the library already has tracks.
        CanonicalUpdateState canonicalState = new CanonicalUpdateState();
        if(!canonicalState.isCanonicalUpdated(this)) {
            if(DataManager.getInstance().getDatabase().countTracks() > 0L) {
                EventBus.getDefault().post(canonicalState);
            }

            canonicalState.setCanonicalUpdated(this);
        }

        createNotificationChannel();

        serviceStarted = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = super.onBind(intent);

        // Send our binding if the intent is unknown to allow us to capture commands
        return (binder != null) ? binder : serviceBinder;
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName,
                                                           int clientUid,
                                                           Bundle rootHints) {
        // Root and children for media-browser clients are built by AndroidAutoHelper from the
        // caller's package, uid and hints.
        return AndroidAutoHelper.createRoot(clientPackageName, clientUid, rootHints);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        AndroidAutoHelper.loadChildren(parentId, result, this);
    }

    @Override
    public void onCreate() {
        // A database source must exist before initialize() opens it. The serviceStarted check
        // keeps a second onCreate from rebuilding everything.
        super.onCreate();

        serviceBinder = new ServiceBinder(this);

        if (DataManager.getInstance().getDatabase() == null) {
            DataManager.getInstance().setDatabase(new MusicDatabaseSource(getApplicationContext()));
        }

        if (!serviceStarted) {
            initialize();
        }
    }

    /**
     * Checks the license
     */
    final void checkLicense() {
        // Only validity 1 triggers a check. A stored status of 256 skips the remote check and
        // reports a pass with that status. Validity 0 posts the FlagEvent that locks the service.
        int validity = LicenseValidator.checkLicenseState(this);

        if (validity == 1) {
            if (licenseReceiver == null) {
                licenseReceiver = new LicenseReceiver();
            }

            int status = licenseReceiver.getStatus();
            if (status != 256) {
                licenseReceiver.checkLicense(getApplicationContext(), licenseCallback);
            } else {
                Logger.debug(LOG_TAG, "Skipping license check");
                licenseCallback.onLicenseResult(true, status, 256);
            }
        }
    }

    /**
     * Logs the missing license and stops further playback commands
     */
    private void onUnlicensed() {
        Logger.warn(LOG_TAG, "A valid licensed unlocker is required to continue using GMMP");
        reload();
        unlicensed = true;
    }

    public MediaRouteSelector getCastSelector() {
        return castManager.getCastSelector();
    }

    /**
     * Null-safe, unlike getCastSelector and disconnectCast, which assume castManager still exists.
     */
    public boolean isCastConnecting() {
        return (castManager != null) && castManager.isConnecting();
    }

    public CastManager getCastManager() {
        return castManager;
    }

    /**
     * Requires a ShuffleEvent to be available from ShuffleEvent.get(), with its flag on, and
     * casting enabled.
     */
    public boolean isShuffleCastEnabled() {
        ShuffleEvent shuffleState = ShuffleEvent.get();
        return (shuffleState != null) && shuffleState.isShuffle() &&
                (castManager != null) && castManager.isCastEnabled();
    }

    public void disconnectCast() {
        castManager.disconnect();
    }

    /**
     * Stops the player the cast code hands playback away from (or back from).
     */
    public void releasePlayer() {
        stopPlayback();
    }
}
