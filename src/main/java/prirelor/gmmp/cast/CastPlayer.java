/*
 * Plays tracks on a cast receiver by serving local files through an HTTP server on this device and
 * loading their URLs into a RemoteMediaPlayer. connect builds the GoogleApiClient; onConnected
 * launches the receiver application; AppLaunchCallback stores appId and attaches channels; and
 * status 13 from StatusRequestCallback replays a play() that was deferred while appId was null.
 * load prepares the art and track for artCache, and for engine-only formats it feeds a muted local
 * AudioPlayer into an HttpAudioStream. Progress goes out through postStatus and reportError, and
 * connect(null) tears the session down.
 */
package prirelor.gmmp.cast;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.text.format.Formatter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.images.WebImage;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.IndexedFlagEvent;
import prirelor.gmmp.events.ShuffleEvent;
import prirelor.gmmp.stream.HttpAudioStream;
import prirelor.gmmp.stream.HttpStreamServer;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CastPlayer implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, PlayerControl {
    /**
     * Created by attachChannels after launch and nulled by detachMediaChannel; each use checks it
     * for null, most together with appId.
     */
    RemoteMediaPlayer remoteMediaPlayer;
    GoogleApiClient apiClient;
    /**
     * Passed to the receiver load call and to AudioPlayer.prepare; setStartPosition sets it before
     * play.
     */
    private int startPosition;
    private TrackItem currentSource;
    /**
     * True once play has issued a load for the current source, so the next play resumes instead of
     * reloading; load and stop reset it. It is set even when the load call throws.
     */
    private boolean loading;
    private boolean hasAlbumArt;
    /**
     * Set by onConnectionSuspended, so the next onConnected is handled as a reconnect that does
     * not launch the application again.
     */
    private  boolean suspended;
    /**
     * Hash of the art file path, sent as the id of the album art URL; 0 when the source has no art
     * path.
     */
    private int albumArtId;
    /**
     * True from launchApp until AppLaunchCallback gets its result; CastSessionCallback skips its
     * check meanwhile.
     */
    boolean launching;
    /**
     * Hash of the track path string, sent as the id in the media URL; 0 for a null source. It can
     * be negative, and %d then prints a leading minus.
     */
    private int mediaId;

    /**
     * Stream for formats in ENGINE_ONLY_TYPES. When it is non-null, the local AudioPlayer is
     * started and paused alongside the receiver. It is released on the next load and when
     * MediaStatusCallback sees the track finish.
     */
    HttpAudioStream pendingCallback;
    /**
     * Latch used by MediaStatusCallback so the completion listener fires once per finished track.
     */
    boolean playbackFinished;
    /**
     * Last receiver player state copied by MediaStatusCallback; it starts at 0, and isPlaying
     * reads it.
     */
    int playerState;
    AudioPlayer.OnPlaybackCompleteListener playbackCompleteListener;

    private MediaRouter router;
    AudioPlayer audioPlayer;
    private Context context;
    /**
     * Not reference counted, so one release drops the lock however many times play acquired it.
     */
    private WifiManager.WifiLock wifiLock;

    String appId;
    /**
     * Read at construction and again on each ShuffleEvent with shuffle true; play builds both URLs
     * from it.
     */
    private String ipAddress;

    Cast.Listener castCallback = new CastSessionCallback(this);

    /**
     * Serves the track file, its art and, for engine-only formats, the live stream; disconnect
     * stops it.
     */
    private HttpStreamServer artCache;
    /**
     * Set when play is called before appId exists; postStatus replays play on status 13, and
     * reportError drops the request on -13.
     */
    private boolean loadPending;

    /**
     * Files with these extensions are decoded by AudioPlayer and streamed rather than served as
     * they are.
     */
    private static final String[] ENGINE_ONLY_TYPES = {"tta", "ape", "wv", "wma", "mpc", "mp2"};

    public CastPlayer(Context context, MediaRouter router, AudioPlayer player) {
        this.context = context;
        audioPlayer = player;

        this.router = router;
        this.artCache = new HttpStreamServer();
        launching = false;
        loadPending = false;
        playerState = 0;

        WifiManager wifiMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, CastManager.class.getSimpleName());
        wifiLock.setReferenceCounted(false);

        ipAddress = getIpAddress();
    }

    public String getIpAddress() {
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // WifiInfo gives the IPv4 address as an int, which Formatter turns into dotted text.
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        return Formatter.formatIpAddress(ipAddress);
    }

    public void setPlaybackCompleteListener(AudioPlayer.OnPlaybackCompleteListener playbackCompleteListener) {
        this.playbackCompleteListener = playbackCompleteListener;
    }

    public void connect(CastDevice device) {
        // A non-null device registers for sticky events, so onEvent(ShuffleEvent) can refresh
        // ipAddress, and posts status 0. The client is built once, with this object as both
        // connection listeners and castCallback as the Cast listener. An existing client gets b()
        // again only when d() is false; otherwise status 1 is posted. A null device tears the
        // session down and unregisters.
        if (device != null) {
            EventBus.getDefault().registerSticky(this);
            postStatus(0);

            // avoid creation of new client if it already exists
            if (apiClient == null) {
                Cast.CastOptions.Builder apiOptions = Cast.CastOptions.builder(device, castCallback);
                apiClient = new GoogleApiClient
                        .Builder(context)
                        .addApi(Cast.API, apiOptions.a())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .b();
                apiClient.b();
            } else if (!apiClient.d())
                apiClient.b();
            else
                postStatus(1);

        } else {
            disconnect();
            EventBus.getDefault().unregister(this);
        }
    }

    public TrackItem getCurrentSource() {
        return currentSource;
    }

    @Override
    public void load(TrackItem source) {
        // Resetting loading makes the next play send a fresh load, and releasing the previous
        // stream keeps at most one engine stream alive.
        currentSource = source;
        loading = false;

        if (pendingCallback != null)
            pendingCallback.release();
        pendingCallback = null;

        if (currentSource != null) {
            mediaId = currentSource.toString().hashCode();

            File albumArtFile = null;
            try {
                // Any failure while finding or writing art is logged and leaves albumArtFile null,
                // so the track is still served without art.
                String trackArtPath = AlbumArtFinder.getStoredAlbumArtPath(context, currentSource);
                ArtSource artSource = new ArtSource(context, trackArtPath, currentSource);

                String artSourcePath = artSource.getFilePath();
                if (artSourcePath != null) {
                    albumArtId = artSourcePath.hashCode();

                    File artFile;
                    if (!artSource.isEmbedded())
                        artFile = new File(artSourcePath);
                    else {
                        // Embedded art goes into a single fixed cache file, so each embedded-art
                        // track overwrites the previous one.
                        Tag audioFileTag = new Tag(currentSource.toString());
                        byte[] audioData = audioFileTag.getAlbumArtRaw();

                        // store album art in cache temporarily
                        artFile = new File(context.getExternalCacheDir(), "gm_chromecast.raw");
                        FileOutputStream stream = new FileOutputStream(artFile);
                        stream.write(audioData, 0, audioData.length);
                        stream.close();
                    }
                    albumArtFile = artFile;
                } else
                    albumArtId = 0;

            } catch (Throwable e) {
                Logger.logException(CastManager.class.getSimpleName(), e);
            }

            hasAlbumArt = (albumArtFile != null);
            // Runs for every non-null source, even without art, so the server always holds the
            // current track; the art slot may be null.
            artCache.setFiles(new File(currentSource.toString()), albumArtFile);

            // Formats only the engine decodes reach the receiver as the engine's live PCM, with
            // the local output muted.
            String path = currentSource.toString();
            // Here the engine only gets its source and zero volume; play prepares and starts it
            // after the receiver load is requested.
            if (audioPlayer != null && StringUtil.hasExtensionIn(path, ENGINE_ONLY_TYPES)) {
                audioPlayer.setAudioSource(path, StringUtil.getFileExtension(path));
                audioPlayer.setVolume(0f, 0f);
                pendingCallback = new HttpAudioStream(audioPlayer, new Tag(path).getSampleRate(), 2, 2);
                artCache.setStream(pendingCallback);
            }
        }
        else {
            Logger.error(CastManager.class.getSimpleName(), "Null audio source");
            // A null source leaves the server's previous files in place, and play then logs and
            // sends nothing.
            mediaId = 0;
        }
    }

    @Override
    public boolean setStartPosition(int sp) {
        startPosition = sp;
        return true;
    }

    @Override
    public void play() {
        // Without appId the receiver application is not ready; the call is remembered and repeated
        // when status 13 arrives.
        if (appId == null) {
            Logger.debug(CastManager.class.getSimpleName(), "App not yet connected.  Will start when " +
                    "connection is established");
            loadPending = true;
            return;
        }
        acquireWifiLock();

        // A play after a load resumes through remoteMediaPlayer.c and restarts the engine for
        // streamed formats.
        if (loading) {
            remoteMediaPlayer.c(apiClient);
            if (pendingCallback != null)
                audioPlayer.start();
        }
        else if (currentSource != null) {
            MediaMetadata metaData = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);

            String title, artist;
            if (currentSource.isLoaded()) {
                title = currentSource.getTitle();
                artist = currentSource.getArtist();
            } else {
                Tag tag = new Tag(currentSource.toString());
                title = tag.getTrackName();
                artist = tag.getArtist();
            }

            // The title falls back to the file name: a track at /music/song.flac with an empty tag
            // title shows as song.flac. An empty artist is left out.
            if (title == null || "".equals(title))
                metaData.putString(MediaMetadata.KEY_TITLE, new File(currentSource.toString()).getName());
            else
                metaData.putString(MediaMetadata.KEY_TITLE, title);

            if (artist != null && !"".equals(artist))
                metaData.putString(MediaMetadata.KEY_ARTIST, artist);

            // The art URL points at artCache on this device's address, keyed by albumArtId.
            if (hasAlbumArt) {
                String url = String.format("http://%s:9999/albumart?id=%s", ipAddress, albumArtId);
                metaData.addImage(new WebImage(Uri.parse(url)));
            }

            String sourceUrl = String.format("http://%s:9999/chromecast?id=%d", ipAddress, mediaId);

            MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(sourceUrl);
            MediaInfo mediaInfo = mediaInfoBuilder
                    .setContentType("audio/*")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(metaData)
                    .build();

            try {
                // Status 20 is posted before the request, and MediaLoadCallback later posts 21 or
                // reports -21. The load autoplays from startPosition; the engine is prepared at
                // the same position and started only if prepare returns true.
                postStatus(20);
                PendingResult<RemoteMediaPlayer.MediaChannelResult> loadResult = remoteMediaPlayer
                        .load(apiClient, mediaInfo, true, startPosition);
                loadResult.setResultCallback(new MediaLoadCallback(this));
                if (pendingCallback != null && audioPlayer.prepare(startPosition, null))
                    audioPlayer.start();
            } catch (IllegalStateException e) {
                Logger.logError(CastManager.class.getSimpleName(), "Problem occurred with media during " +
                        "loading", e);
            } catch (Exception e) {
                Logger.logError(CastManager.class.getSimpleName(), "Problem opening media during " +
                        "loading", e);
            }
            loading = true;
        } else
            Logger.error(CastManager.class.getSimpleName(), "No audio source set!");
    }

    @Override
    public void pause() {
        // Receiver and engine pause independently, and the Wi-Fi lock is dropped even when neither
        // call runs.
        if (remoteMediaPlayer != null && appId != null)
            remoteMediaPlayer.a(apiClient);
        if (pendingCallback != null)
            audioPlayer.pause();

        releaseWifiLock();
    }

    @Override
    public void stop() {
        try {
            // Blocks the calling thread for up to 60 seconds on the b() request, and only when c()
            // is non-null; exceptions are only logged.
            if (remoteMediaPlayer != null && remoteMediaPlayer.c() != null)
                remoteMediaPlayer.b(apiClient).await(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.logException(CastManager.class.getSimpleName(), e);
        }
        loading = false;

        releaseWifiLock();
    }

    @Override
    public boolean isPlaying() {
        // Needs a launched application and a last state of buffering or playing; any other state
        // counts as not playing.
        return (remoteMediaPlayer != null && appId != null &&
                (playerState == MediaStatus.PLAYER_STATE_BUFFERING || playerState == MediaStatus.PLAYER_STATE_PLAYING));
    }

    @Override
    public void seek(int position) {
        if (remoteMediaPlayer != null && appId != null)
            remoteMediaPlayer.seek(apiClient, position);
    }

    @Override
    public int getPosition() {
        // Before launch, or after disconnect clears appId, position and duration are 0; the long
        // values are narrowed to int.
        if (remoteMediaPlayer != null && appId != null)
            return (int) remoteMediaPlayer.a();
        return 0;
    }

    @Override
    public int getDuration() {
        if (remoteMediaPlayer != null && appId != null)
            return (int) remoteMediaPlayer.b();
        return 0;
    }

    private void releaseWifiLock() {
        if (wifiLock.isHeld())
            wifiLock.release();
    }

    /**
     * Falls back to 1.0, the same default CastManager uses without a player, when the client is
     * not connected or the call throws IllegalStateException.
     */
    public double getVolume() {
        try {
            if (isConnected())
                return Cast.CastApi.a(apiClient);
        } catch (IllegalStateException ex) {
            Logger.logException(CastManager.class.getSimpleName(), ex);
        }
        return 1.0;
    }

    public void setVolume(double vol) {
        try {
            if (isConnected())
                Cast.CastApi.setVolume(apiClient, vol);
        } catch (Exception ex) {
            Logger.logException(CastManager.class.getSimpleName(), ex);
        }
    }

    public boolean isConnected() {
        return (apiClient != null && apiClient.d());
    }

    @SuppressWarnings({"unused", "unchecked"})
    public void onEvent(ShuffleEvent event) {
        if (event.isShuffle())
            ipAddress = getIpAddress();
    }

    private void disconnect() {
        // The channel is detached first, while apiClient still exists, because detachMediaChannel
        // uses it. If d() is true, appId is passed to Cast.CastApi.a before c() runs. The router
        // then returns to its default route, and the client is dropped so the next connect builds
        // a new one.
        releaseWifiLock();

        if (apiClient != null) {
            Logger.debug(CastManager.class.getSimpleName(), "Trying to disconnect from chromecast");
            detachMediaChannel();

            if (apiClient.d()) {
                Cast.CastApi.a(apiClient, appId);
                apiClient.c();
            }

            router.selectRoute(router.getDefaultRoute());

            apiClient = null;
        }
        // appId is cleared even without a client, so later play, pause, seek and position calls
        // see no application. The server stops, the engine is released and status 100 is posted.
        appId = null;

        artCache.stop();
        if (audioPlayer != null)
            audioPlayer.release();
        postStatus(100);
    }

    private void attachMediaChannel() {
        if (remoteMediaPlayer != null && apiClient != null) {
            try {
                // Failures are only logged, and remoteMediaPlayer stays set.
                Cast.CastApi.setMessageReceivedCallbacks(apiClient, remoteMediaPlayer.d(), remoteMediaPlayer);
            } catch (IOException | IllegalStateException ex) {
                Logger.logError(CastManager.class.getSimpleName(), "Failed to attach to media channel", ex);
            }
        }
    }

    final void attachChannels() {
        // The player and its two listeners are created once per session, since detachMediaChannel
        // nulls it; registration is repeated on every call.
        if (remoteMediaPlayer == null) {
            remoteMediaPlayer = new RemoteMediaPlayer();
            remoteMediaPlayer.setOnStatusUpdatedListener(new MediaStatusCallback(this));
            remoteMediaPlayer.a(new StatusUpdateCallback(this));
        }
        attachMediaChannel();
    }

    private void detachMediaChannel() {
        if (remoteMediaPlayer != null)
        {
            try {
                Cast.CastApi.b(apiClient, remoteMediaPlayer.d());
            } catch (Exception ex) {
                Logger.logError(CastManager.class.getSimpleName(), "Failed to remove message received callbacks", ex);
            }
            remoteMediaPlayer = null;
        }
    }

    private void launchApp() {
        // launching must be true before the request so CastSessionCallback skips its check until
        // AppLaunchCallback clears it. The false argument is launchApplication's
        // relaunch-if-running flag.
        launching = true;
        PendingResult<Cast.ApplicationConnectionResult> launchResult =
                Cast.CastApi.launchApplication(apiClient, "CC1AD845", false);
        launchResult.setResultCallback(new AppLaunchCallback(this));
    }

    @Override
    public void onConnected(Bundle bundle) {
        // After a suspension nothing is relaunched; if the extras say the application is no longer
        // running, -14 makes CastManager disconnect. A first connection launches the application,
        // and launch failures are only logged.
        if (suspended) {
            suspended = false;

            if (bundle != null &&
                    bundle.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                Logger.info(CastManager.class.getSimpleName(), "Chromecast app is no longer running. Disconnecting");
                reportError(-14, 0);
            }
        } else if (isConnected()) {
            try {
                launchApp();
            } catch (Exception e) {
                Logger.logError(CastManager.class.getSimpleName(), "Failed to launch application", e);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        suspended = true;
        Logger.info(CastManager.class.getSimpleName(),
                "Chromecast connection suspended. Cause: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Clears the suspension state and reports -2 with connectionResult.c() as extra data;
        // CastManager disconnects on -2.
        suspended = false;
        reportError(-2, connectionResult.c());
    }

    final void reportError(int type, int data) {
        // -13 is reported only when the post-launch status request fails, so it also cancels a
        // deferred play.
        if (loadPending && type == -13)
            loadPending = false;

        Logger.error(CastManager.class.getSimpleName(),
                String.format("Cast error: %d; Extra: %d", type, data));
        IndexedFlagEvent.post(type, true);
    }

    final void postStatus(int status) {
        // The deferred play runs before the status 13 event goes out; appId is already set by
        // then, so play does not defer again.
        if (loadPending && status == 13) {
            play();
            loadPending = false;
        }
        IndexedFlagEvent.post(status, false);
    }

    private void acquireWifiLock() {
        // Acquired only when not already held; pause, stop and disconnect release it.
        if (!wifiLock.isHeld())
            wifiLock.acquire();
    }

}
