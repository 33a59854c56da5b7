/*
 * Forwards the music service's playback events to other apps as broadcast intents. These are the
 * com.android.music play-state, metadata and status broadcasts, plus the targets chosen by the
 * scrobbleSimpleLastfm, scrobbleScrobbleDroid and scrobbleTasker flags. The constructor reads
 * those flags and broadcastMetadata from preferences, and ScrobblerPreferenceListener rewrites
 * them later. Each notify method records playState, copies the flags it needs and queues a
 * runnable on the TaskProcessor worker. loadTrackInfo caches the artist, album, title, number and
 * duration fields that the package-private send methods take as arguments, and release undoes the
 * listener, receiver and worker that the constructor set up.
 */
package prirelor.gmmp.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

public class Scrobbler extends BroadcastReceiver {
    /**
     * Used as the Context for every registration, preference read and sendBroadcast; release sets
     * it to null, after which sendTaskerIntent returns early.
     */
    MusicService service;
    Playlist playlist;
    /**
     * Package-private so ScrobblerPreferenceListener can overwrite them when the matching
     * preference changes; they decide which targets each queued task is told to serve.
     */
    boolean scrobbleSimpleLastfm, scrobbleScrobbleDroid, scrobbleTasker;
    boolean playing;
    boolean broadcastMetadata;
    /**
     * Cached by loadTrackInfo and left unchanged when the library query finds no row, so they can
     * still hold the previous track's values; ScrobblerPreferenceListener reads them to call
     * sendTaskerIntent.
     */
    String artist, album, track;
    int trackNumber, duration;
    String albumArtPath;
    /**
     * The last track passed to loadTrackInfo, stored even when its lookup fails.
     */
    TrackItem currentTrack;
    // 0 = stopped, 1 = paused, 2 = playing
    int playState;

    /**
     * The listener holds this Scrobbler and writes its flag fields directly.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new ScrobblerPreferenceListener(this);

    /**
     * Receives every task queued by the notify methods and by onReceive; release stops it and
     * drops the reference.
     */
    private TaskProcessor worker;

    public Scrobbler(MusicService service, Playlist playlist) {
        this.service = service;
        this.playlist = playlist;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.service);
        // When a preference was never saved, the three scrobble flags start false and
        // broadcastMetadata starts true; ScrobblerPreferenceListener uses the same defaults, so
        // both reads agree for a missing key.
        scrobbleSimpleLastfm = prefs.getBoolean("gen_scrobble_simplelastfm2", false);
        scrobbleScrobbleDroid = prefs.getBoolean("gen_scrobble_scrobbledroid", false);
        scrobbleTasker = prefs.getBoolean("gen_scrobble_tasker", false);
        broadcastMetadata = prefs.getBoolean("gen_broadcast_metadata", true);
        playState = 0;

        Logger.verbose("Scrobbler", "registering shared preference change listener");
        // Registered through PreferenceUtil with the service as Context; release unregisters this
        // same listener object before dropping the reference, so the field must not be replaced in
        // between.
        PreferenceUtil.registerListener(this.service, this.preferenceListener);

        // Created before the receiver is registered, so a request arriving in onReceive finds a
        // worker to queue on.
        worker = new TaskProcessor();

        // Lets other apps ask for the current play status; each such broadcast lands in onReceive.
        this.service.registerReceiver(this, new IntentFilter("com.android.music.playstatusrequest"));
    }

    public void release() {
        // The worker is stopped first, then the listener and receiver are unregistered while
        // service is still set, since both calls need it as the Context; only after that are the
        // references cleared.
        worker.stop();
        worker = null;

        PreferenceUtil.unregisterListener(this.service, this.preferenceListener);

        service.unregisterReceiver(this);

        service = null;
        playlist = null;
        preferenceListener = null;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        // Copies broadcastMetadata at receipt time, so a later preference change does not alter a
        // request that is already queued; the incoming intent's contents are not read.
        final boolean doPlayState = broadcastMetadata;

        PlayerStateRunnable task = new PlayerStateRunnable(this, doPlayState);
        worker.addTask(task);
    }

    /**
     * Answers a play-status request. Duration is widened to a long extra while position stays an
     * int extra, so receivers must read each with the matching type.
     */
    final void sendPlayStatusResponse(boolean isPlaying, String artist,
                                        String album, String track, int duration, int position) {
        Intent intent = new Intent("com.android.music.playstatusresponse");
        intent.putExtra("playing", isPlaying);
        intent.putExtra("artist", artist);
        intent.putExtra("track", track);
        intent.putExtra("duration", (long) duration);
        intent.putExtra("album", album);
        intent.putExtra("position", position);
        // Every outgoing broadcast carries the boolean extra "prirelor.gmmp" set to true.
        intent.putExtra("prirelor.gmmp", true);
        service.sendBroadcast(intent);
    }

    /**
     * Marks playState 2 (playing) and queues a PlayerActionRunnable with the current track and
     * copies of all four flags.
     */
    public void notifyTrackStarted() {
        playState = 2;

        // getCurrentTrack returns null when the playlist is empty or the index is past its end, so
        // the task may receive null.
        TrackItem currentTrack = playlist.getCurrentTrack();

        final boolean doPlayState = broadcastMetadata;
        final boolean doGet = scrobbleSimpleLastfm;
        final boolean doScrobble = scrobbleScrobbleDroid;
        final boolean doTasker = scrobbleTasker;

        PlayerActionRunnable task2 = new PlayerActionRunnable(this, doPlayState, currentTrack, doGet, doScrobble, doTasker);
        worker.addTask(task2);
    }

    /**
     * Carries the same artist, track and album extras and marker as the status response, but no
     * playing flag, duration or position.
     */
    final void sendPlaybackComplete(String artist, String album, String track) {
        Intent intent = new Intent("com.android.music.playbackcomplete");
        intent.putExtra("artist", artist);
        intent.putExtra("track", track);
        intent.putExtra("album", album);
        intent.putExtra("prirelor.gmmp", true);
        service.sendBroadcast(intent);
    }


    /**
     * load information about this track
     */
    public void loadTrackInfo(TrackItem trackItem) {
        // Stored before the query, so the field is set even when the lookup throws.
        this.currentTrack = trackItem;

        LibraryDatabase database = DataManager.getInstance().getDatabase();

        Cursor cursor = null;
        try {
            cursor = database.queryTracks(service, trackItem,
                    new String[]{"artist",
                            "album",
                            "track_name",
                            "track_duration",
                            "track_no"});

            // Only the first row is used; when the cursor is null or empty, artist, album, track,
            // duration and trackNumber keep their earlier values.
            if (cursor != null && cursor.moveToFirst()) {
                this.artist = cursor.getString(cursor.getColumnIndex(database
                        .normalizeName("artist")));

                this.album = cursor.getString(cursor.getColumnIndex(database
                        .normalizeName("album")));

                this.track = cursor.getString(cursor.getColumnIndex(database
                        .normalizeName("track_name")));

                this.duration = cursor.getInt(cursor.getColumnIndex(database
                        .normalizeName("track_duration")));

                this.trackNumber = cursor.getInt(cursor.getColumnIndex(database
                        .normalizeName("track_no")));

                // update combined ARTIST - ALBUM string
                // if we have an album and the preference is set
                if (((this.album != null) && !this.album.equals(""))) {
                    // Example: artist "A" and album "B" with
                    // gen_broadcast_metadata_group_album_with_artist on give artist "A - B"; with
                    // a null or empty album the artist is left alone, and the album field itself
                    // is never changed.
                    if (PreferenceUtil.getBoolean(this.service,
                                    "gen_broadcast_metadata_group_album_with_artist", false)) {
                        // (only use album when we have it)
                        this.artist = this.artist + " - " + this.album;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed; fields read before the failure keep their new
            // values and the rest keep their old ones.
            Logger.logException("Scrobbler", e);
        } finally {
            // Closes the cursor on both the success path and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs outside the try, so the art path is refreshed even when the query fails.
        albumArtPath = AlbumArtFinder.getStoredAlbumArtPath(service, trackItem);
    }

    /**
     * send information about the current track to simple last fm
     */
    final void sendSimpleLastFmIntent(int state, String artistName, String albumName, String trackName, int duration, int trackNumber) {
        // state is passed through unchanged as an int extra; duration and track number also stay
        // ints here, unlike the long duration in the com.android.music broadcasts.
        Logger.verbose("Scrobbler", "Sending intent to simple lastfm");

        Intent intent = new Intent("com.adam.aslfms.notify.playstatechanged");
        intent.putExtra("app-name", "PrireLor Music Player");
        intent.putExtra("app-package", "prirelor.gmmp");
        intent.putExtra("state", state);
        intent.putExtra("source", "P");
        intent.putExtra("artist", artistName);
        intent.putExtra("track", trackName);
        intent.putExtra("duration", duration);
        intent.putExtra("album", albumName);
        intent.putExtra("track-number", trackNumber);
        intent.putExtra("prirelor.gmmp", true);
        service.sendBroadcast(intent);
    }


    final void sendScrobbleDroidIntent(boolean isPlaying, String artist, String album, String track, int duration, int trackNumber) {
        Logger.verbose("Scrobbler", "Sending intent to scrobble droid");

        Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
        intent.putExtra("playing", isPlaying);
        // When not playing, only the playing flag and the marker extra are sent; the metadata
        // extras are added only while playing, with duration under the key "secs".
        if (isPlaying) {
            intent.putExtra("source", "P");
            intent.putExtra("artist", artist);
            intent.putExtra("track", track);
            intent.putExtra("secs", duration);
            intent.putExtra("album", album);
            intent.putExtra("tracknumber", trackNumber);
        }

        intent.putExtra("prirelor.gmmp", true);
        service.sendBroadcast(intent);
    }

    /**
     * send information about the current track via the tasker intent
     */
    final void sendTaskerIntent(String artist, String album, String track,
                                 int trackNumber, int playState) {
        // Returns without sending once release has cleared service; ScrobblerPreferenceListener
        // calls this directly rather than through the worker.
        if (service == null)
            return;

        Intent intent = new Intent("net.dinglisch.android.tasker.ACTION_TASK");
        // Five actions are packed as Bundles under action1 to action5, each with the same action
        // code and three false flags, differing only in the variable name in arg:1 and its value
        // in arg:2.
        intent.putExtra("version_number", "1.1");

        // Send track name ..
        Bundle vars = new Bundle();

        intent.putExtra("task_name", "gm_set_track");

        vars.putInt("action", 547);
        vars.putString("arg:1", "%MTRACK");
        vars.putString("arg:2", track);
        vars.putBoolean("arg:3", false);
        vars.putBoolean("arg:4", false);
        vars.putBoolean("arg:5", false);
        intent.putExtra("action1", vars);

        // send album name
        vars = new Bundle();

        vars.putInt("action", 547);
        vars.putString("arg:1", "%MALBUM");
        vars.putString("arg:2", album);
        vars.putBoolean("arg:3", false);
        vars.putBoolean("arg:4", false);
        vars.putBoolean("arg:5", false);
        intent.putExtra("action2", vars);

        // now artist name

        vars = new Bundle();

        vars.putInt("action", 547);
        vars.putString("arg:1", "%MARTIST");
        vars.putString("arg:2", artist);
        vars.putBoolean("arg:3", false);
        vars.putBoolean("arg:4", false);
        vars.putBoolean("arg:5", false);
        intent.putExtra("action3", vars);

        vars = new Bundle();

        vars.putInt("action", 547);
        vars.putString("arg:1", "%MTRACKNO");
        // The track number is sent as a string, e.g. 7 gives "7".
        vars.putString("arg:2", "" + trackNumber);
        vars.putBoolean("arg:3", false);
        vars.putBoolean("arg:4", false);
        vars.putBoolean("arg:5", false);
        intent.putExtra("action4", vars);

        // playState 0 gives STOPPED, 1 gives PAUSED, and any other value gives PLAYING.
        String playstate = "PLAYING";
        switch (playState) {
            case 0:
                playstate = "STOPPED";
                break;
            case 1:
                playstate = "PAUSED";
                break;
        }

        vars = new Bundle();

        vars.putInt("action", 547);
        vars.putString("arg:1", "%MPLAYSTATE");
        vars.putString("arg:2", playstate);
        vars.putBoolean("arg:3", false);
        vars.putBoolean("arg:4", false);
        vars.putBoolean("arg:5", false);
        intent.putExtra("action5", vars);

        intent.setData(Uri.parse("id:GMMP"));

        service.sendBroadcast(intent);
    }

    final void sendPlayStateChanged(boolean isPlaying, String artistName,
                                      String albumName, String trackName,
                                      int duration, String intoAlbumArtPath) {
        // Position is 1 unless service is set, in which case the player's position is read at send
        // time.
        long position = 1;

        if (service != null) {
            position = service.getPlayerPosition();
        }

        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("playing", isPlaying);
        intent.putExtra("artist", artistName);
        intent.putExtra("track", trackName);
        // Duration goes out as a long extra although the parameter is an int.
        intent.putExtra("duration", (long) duration);
        intent.putExtra("album", albumName);
        // album_art_path is left out entirely when no art path is known, rather than sent as null.
        if (intoAlbumArtPath != null) {
            intent.putExtra("album_art_path", intoAlbumArtPath);
        }
        intent.putExtra("prirelor.gmmp", true);
        intent.putExtra("position", position);
        intent.putExtra("scrobbling_source", "prirelor.gmmp");

        service.sendBroadcast(intent);
    }

    final void sendMetaChanged(String artist, String album, String track,
                                 int duration, String album_art_path) {
        // Sends the same extras as sendPlayStateChanged, except the playing flag, under action
        // com.android.music.metachanged.
        long position = 1;
        if (service != null) {
            position = service.getPlayerPosition();
        }

        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("artist", artist);
        intent.putExtra("track", track);
        intent.putExtra("duration", (long) duration);
        intent.putExtra("album", album);
        if (album_art_path != null) {
            intent.putExtra("album_art_path", album_art_path);
        }
        intent.putExtra("prirelor.gmmp", true);
        intent.putExtra("position", position);
        intent.putExtra("scrobbling_source", "prirelor.gmmp");

        service.sendBroadcast(intent);
    }

    /**
     * Sets playState to 2 and queues a NextTrackRunnable with copies of all four flags.
     */
    public void notifyPaused() {
        playState = 2;

        final boolean doPlayState = broadcastMetadata;
        final boolean doScrobble = scrobbleScrobbleDroid;
        final boolean doTasker = scrobbleTasker;
        final boolean doGet = scrobbleSimpleLastfm;

        NextTrackRunnable task3 = new NextTrackRunnable(this, doPlayState, doGet, doScrobble, doTasker);
        worker.addTask(task3);
    }

    /**
     * Sets playState to 1 and, like notifyStopped, queues a PlayerStopRunnable through sendState.
     */
    public void notifyPlaying() {
        playState = 1;

        sendState();
    }

    /**
     * Shared by notifyPlaying and notifyStopped; the queued task gets the flags but not playState,
     * which both callers set first.
     */
    private void sendState() {
        final boolean doGet = scrobbleSimpleLastfm;
        final boolean doScrobble = scrobbleScrobbleDroid;
        final boolean doTasker = scrobbleTasker;
        final boolean doPlayState = broadcastMetadata;

        PlayerStopRunnable task4 = new PlayerStopRunnable(this, doGet, doScrobble, doTasker, doPlayState);
        worker.addTask(task4);
    }

    public void notifyStopped() {
        playState = 0;

        sendState();
    }

    /**
     * Queues nothing when both scrobbleSimpleLastfm and broadcastMetadata are off;
     * broadcastMetadata is passed in the task's second flag slot.
     */
    public void notifyPosition() {
        if (scrobbleSimpleLastfm || broadcastMetadata) {
            boolean doGet = scrobbleSimpleLastfm;
            boolean doScrobble = broadcastMetadata;
            PlayerResetRunnable resetRunnable = new PlayerResetRunnable(this, doGet, doScrobble);
            worker.addTask(resetRunnable);
        }
    }

    /**
     * Queues a PendingFlagRunnable that gets only this Scrobbler and no flag copies.
     */
    public void notifyComplete() {
        PendingFlagRunnable pendingFlagRunnable = new PendingFlagRunnable(this);
        worker.addTask(pendingFlagRunnable);
    }
}
