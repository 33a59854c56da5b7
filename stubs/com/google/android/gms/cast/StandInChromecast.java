/*
 * Stand-in for a Chromecast on the network (the device behind the Play services Cast SDK, which is
 * not served here). One device, keeping its state as a real one would: powered on the network or
 * not, the receiver apps it can launch (the Default Media Receiver CC1AD845), the running app and
 * its session, the loaded media (fetched from its URL; its length read from what was fetched), the
 * player state and position (moving with the clock while playing; IDLE/FINISHED at the end),
 * volume. Status messages go to the media channel on the main thread. Tests read this state back.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.jaudiotagger.audio.AudioFileIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StandInChromecast {
    public static final String DEFAULT_MEDIA_RECEIVER = "CC1AD845";
    public static final String MEDIA_NAMESPACE = "urn:x-cast:com.google.cast.media";

    static final int PLAY = 1;
    static final int PAUSE = 2;
    static final int STOP = 3;
    static final int SEEK = 4;
    static final int STATUS = 5;

    private static final int FAILED = 2100;
    private static final int APPLICATION_NOT_FOUND = 2004;
    private static final int NOT_CONNECTED = 7;

    private static StandInChromecast instance;

    private final CastDevice device = new CastDevice("stand-in-chromecast", "Living Room");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> apps = new HashSet<>();
    private final Map<String, Cast.MessageReceivedCallback> channels = new HashMap<>();
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            onMediaFinished();
        }
    };

    private boolean online = true;
    private GoogleApiClient client;
    private String runningApp;
    private String sessionId;
    private double volume = 1.0;
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionMs;
    private long startedAt;
    private long durationMs;

    private StandInChromecast() {
        apps.add(DEFAULT_MEDIA_RECEIVER);
    }

    public static synchronized StandInChromecast get() {
        if (instance == null)
            instance = new StandInChromecast();
        return instance;
    }

    /** A fresh device, as after a power cycle. */
    public static synchronized void reset() {
        if (instance != null)
            instance.handler.removeCallbacks(instance.finish);
        instance = new StandInChromecast();
    }

    public CastDevice getDevice() {
        return device;
    }

    // ---- the device's state

    public synchronized boolean isOnline() {
        return online;
    }

    public synchronized void setOnline(boolean online) {
        this.online = online;
    }

    public synchronized void setAppInstalled(String appId, boolean installed) {
        if (installed)
            apps.add(appId);
        else
            apps.remove(appId);
    }

    public synchronized boolean isConnected() {
        return client != null;
    }

    public synchronized String getRunningApp() {
        return runningApp;
    }

    public synchronized MediaInfo getMedia() {
        return media;
    }

    public synchronized int getPlayerState() {
        return playerState;
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized long getDuration() {
        return durationMs;
    }

    /**
     * While playing, the position runs on from the last stored one, capped at the duration: stored
     * 30000 ms, 5000 ms elapsed, 32000 ms duration gives 32000.
     */
    public synchronized long getPosition() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING)
            return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAt);
        return positionMs;
    }

    synchronized MediaStatus getMediaStatus() {
        return media == null && playerState == MediaStatus.PLAYER_STATE_UNKNOWN ? null
                : new MediaStatus(playerState, idleReason);
    }

    // ---- what the stand-in SDK asks of the device

    public synchronized boolean connect(GoogleApiClient sender) {
        if (!online)
            return false;
        client = sender;
        return true;
    }

    public synchronized void disconnect(GoogleApiClient sender) {
        if (client == sender) {
            client = null;
            channels.clear();
        }
    }

    synchronized void setVolume(double volume) {
        this.volume = Math.max(0, Math.min(1, volume));
        final Cast.Listener listener = listener();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.b();
                }
            });
        }
    }

    private Cast.Listener listener() {
        return client == null || client.getCastOptions() == null ? null : client.getCastOptions().getListener();
    }

    synchronized Cast.ApplicationConnectionResult launch(GoogleApiClient sender, String appId) {
        if (!online || client != sender || !apps.contains(appId))
            return launchResult(new Status(online ? APPLICATION_NOT_FOUND : NOT_CONNECTED), null);
        if (!appId.equals(runningApp)) {
            runningApp = appId;
            sessionId = UUID.randomUUID().toString();
            clearMedia();
        }
        final Cast.Listener listener = listener();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.a();
                }
            });
        }
        return launchResult(new Status(Status.SUCCESS), sessionId);
    }

    private static Cast.ApplicationConnectionResult launchResult(final Status status, final String session) {
        return new Cast.ApplicationConnectionResult() {
            @Override
            public String a() {
                return session;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    synchronized Status stopApplication(String session) {
        if (runningApp == null || (session != null && !session.equals(sessionId)))
            return new Status(FAILED);
        runningApp = null;
        sessionId = null;
        clearMedia();
        return new Status(Status.SUCCESS);
    }

    synchronized void setChannel(String namespace, Cast.MessageReceivedCallback callback) {
        if (callback == null)
            channels.remove(namespace);
        else
            channels.put(namespace, callback);
    }

    private void clearMedia() {
        handler.removeCallbacks(finish);
        media = null;
        playerState = MediaStatus.PLAYER_STATE_UNKNOWN;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        positionMs = 0;
        durationMs = 0;
    }

    private static PendingResult<RemoteMediaPlayer.MediaChannelResult> channelResult(int code) {
        PendingResult<RemoteMediaPlayer.MediaChannelResult> result = new PendingResult<>();
        result.set(channelStatus(code));
        return result;
    }

    private static RemoteMediaPlayer.MediaChannelResult channelStatus(int code) {
        final Status status = new Status(code);
        return new RemoteMediaPlayer.MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        };
    }

    /**
     * The receiver fetches the media from its URL; the load answers once it has it (or could not
     * read it), then plays from position when autoplay is set.
     */
    synchronized PendingResult<RemoteMediaPlayer.MediaChannelResult> load(final MediaInfo info,
                                                                          final boolean autoplay, final long position) {
        if (client == null || runningApp == null || info == null)
            return channelResult(FAILED);
        final PendingResult<RemoteMediaPlayer.MediaChannelResult> result = new PendingResult<>();
        handler.removeCallbacks(finish);
        playerState = MediaStatus.PLAYER_STATE_BUFFERING;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        notifyStatus();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long length = fetchLength(info.getContentId());
                synchronized (StandInChromecast.this) {
                    if (length < 0) {
                        media = null;
                        playerState = MediaStatus.PLAYER_STATE_IDLE;
                        idleReason = MediaStatus.IDLE_REASON_ERROR;
                        result.set(channelStatus(FAILED));
                    } else {
                        media = info;
                        durationMs = length;
                        // Clamps the start into the media: -500 becomes 0, and a position past a
                        // 20000 ms length becomes 20000.
                        positionMs = Math.min(Math.max(0, position), length);
                        playerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
                        startedAt = SystemClock.uptimeMillis();
                        scheduleFinish();
                        result.set(channelStatus(Status.SUCCESS));
                    }
                    notifyStatus();
                }
            }
        }, "StandInChromecast-load").start();
        return result;
    }

    synchronized PendingResult<RemoteMediaPlayer.MediaChannelResult> control(int command, long position) {
        if (client == null || runningApp == null)
            return channelResult(FAILED);
        if (command != STATUS) {
            if (media == null)
                return channelResult(FAILED);
            positionMs = getPosition();
            startedAt = SystemClock.uptimeMillis();
            switch (command) {
                case PLAY:
                    playerState = MediaStatus.PLAYER_STATE_PLAYING;
                    break;
                case PAUSE:
                    playerState = MediaStatus.PLAYER_STATE_PAUSED;
                    break;
                case STOP:
                    playerState = MediaStatus.PLAYER_STATE_IDLE;
                    idleReason = MediaStatus.IDLE_REASON_CANCELED;
                    positionMs = 0;
                    break;
                case SEEK:
                    positionMs = Math.min(Math.max(0, position), durationMs);
                    break;
            }
            scheduleFinish();
        }
        notifyStatus();
        return channelResult(Status.SUCCESS);
    }

    private void scheduleFinish() {
        handler.removeCallbacks(finish);
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING)
            handler.postDelayed(finish, Math.max(0, durationMs - positionMs));
    }

    private synchronized void onMediaFinished() {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING)
            return;
        positionMs = durationMs;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_FINISHED;
        notifyStatus();
    }

    /** The status goes to the media channel as it is when delivered: a removed channel gets none. */
    private void notifyStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Cast.MessageReceivedCallback channel;
                synchronized (StandInChromecast.this) {
                    channel = channels.get(MEDIA_NAMESPACE);
                }
                if (channel != null)
                    channel.onMessageReceived(device, MEDIA_NAMESPACE, "MEDIA_STATUS");
            }
        });
    }

    /**
     * The container, told from the first bytes as a receiver tells it.
     */
    private static String container(File file) throws java.io.IOException {
        byte[] head = new byte[12];
        try (InputStream in = new java.io.FileInputStream(file)) {
            if (in.read(head) < head.length)
                return "";
        }
        String text = new String(head, "ISO-8859-1");
        if (text.startsWith("RIFF"))
            return "wav";
        if (text.startsWith("fLaC"))
            return "flac";
        if (text.startsWith("OggS"))
            return "ogg";
        if (text.startsWith("ftyp", 4))
            return "m4a";
        if (text.startsWith("ID3") || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0))
            return "mp3";
        return "";
    }

    /**
     * Reads the media at url; its playing time in ms, or -1 when it cannot be fetched or read.
     */
    private static long fetchLength(String url) {
        File copy = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2)
                return -1;
            copy = File.createTempFile("standin-cast", ".media");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            double seconds = AudioFileIO.readAs(copy, container(copy)).getAudioHeader().getPreciseTrackLength();
            return seconds > 0 ? Math.round(seconds * 1000) : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (copy != null)
                copy.delete();
        }
    }
}
