/*
 * Keeps the play queue in playlist_table as rows of playlist_position and playlist_track_id, the
 * latter matching song_id in the tracks table. Writes (add, add many, remove, clear) are wrapped
 * in task objects and handed to taskProcessor instead of running inline, while reads (full queue,
 * total time) query the database directly. open must be called before any database access because
 * it obtains dbHelper; close stops and drops taskProcessor and releases the helper. Tasks share
 * populateTrackInfo, shiftPositions and getWritableDatabase from this class, and a track's
 * position field carries its song_id between them.
 */
package prirelor.gmmp.data.playlist2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.GmmlDatabaseHelper;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.cue.EmbeddedCueFile;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class GmmlPlaylistStorage implements PlaylistStorage
{
    /**
     * Used to obtain the helper and to load CUE files when rebuilding the queue.
     */
    private Context context;

    // a database helper (instance of prirelor.gmmp.data.GmmlDatabaseHelper class)
    // to process data from the inner database

    GmmlDatabaseHelper dbHelper;

    /**
     * Created only in the constructor and set to null in close; open does not recreate it, so
     * queueing writes after close reaches a null processor.
     */
    TaskProcessor taskProcessor;


    public GmmlPlaylistStorage(Context context)
    {
        // creating tasks container which will process
        // database queries

        taskProcessor = new TaskProcessor();

        this.context = context;

        return;
    }


    @Override
    protected void finalize()
    {
        try
        {
            super.finalize();

            context = null;

            if (dbHelper != null)
            {
                // close already sets dbHelper to null, so this release runs only for an instance
                // that was opened and never closed.
                GmmlDatabaseHelper.release();
            }

            dbHelper = null;
        }
        catch (Throwable throwable)
        {
            Logger.error("GMMLPlaylistStorage", throwable.getMessage());
        }

        return;
    }

    @Override
    public void open()
    {
        Logger.info("GMMLPlaylistStorage", "Opening playlist database");

        // dbHelper is assigned only here; before this every read and every queued task
        // dereferences null.
        dbHelper = GmmlDatabaseHelper.getInstance(context);

        return;
    }

    @Override
    public void close()
    {
        taskProcessor.stop();

        taskProcessor = null;

        Logger.info("GMMLPlaylistStorage", "Closing playlist database()");

        GmmlDatabaseHelper.release();
        dbHelper = null;

        return;
    }




    // this method clears the database table
    // by adding task to the queue

    @Override
    public void clear()
    {
        taskProcessor.clearTasks();

        // creating the task
        Runnable task = new ClearPlaylistTask(this);

        // adding task to the queue
        taskProcessor.addTask(task);

        return;
    }

    @Override
    public void addTrack(int track_position, TrackItem track)
    {
        // creating the task
        Runnable task = new AddTrackTask(this, track, track_position);

        // adding task to the queue
        taskProcessor.addTask(task);

        return;
    }

    /**
     * tracks is a raw list; its elements are cast to TrackItem only when the task runs.
     */
    @Override
    public void addTracks(int track_position, ArrayList tracks)
    {
        // creating the task
        Runnable task = new AddTracksTask(this, tracks, track_position);

        // adding task to the queue
        taskProcessor.addTask(task);

        return;
    }



    /**
     * Rebuilds the queue in playlist_position order, turning each row back into a UriTrack or
     * CueTrack depending on its stored uri.
     */
    @Override
    public ArrayList getFullQueueInfo()
    {
        ArrayList<TrackItem> trackItemList = new ArrayList<TrackItem>();
        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();
            // The inner joins drop a playlist row whose track has no artist link and repeat a
            // track once per linked artist; rows at position -1 are excluded.
            cursor = db.rawQuery("SELECT artists.artist AS artist, tracks.track_name AS track_name, " +
                    "tracks.track_duration AS track_duration, tracks.track_uri AS track_uri, " +
                    "tracks.song_id AS song_id, tracks.track_no AS track_no " +
                    "FROM playlist_table " +
                    "INNER JOIN tracks ON tracks.song_id = playlist_track_id " +
                    "INNER JOIN artist_tracks ON artist_tracks.song_id = playlist_track_id " +
                    "INNER JOIN artists ON artist_tracks.artist_id = artists.artist_id " +
                    "WHERE playlist_position!=-1 " +
                    "ORDER BY playlist_position ASC", null);

            // Cache for this call only, so several rows from one .cue file parse it once.
            Hashtable<String, CueFile> cueFileHashtable = new Hashtable<String, CueFile>();

            if (cursor.moveToFirst())
            {
                int artist_index = cursor.getColumnIndex("artist");
                int track_name_index = cursor.getColumnIndex("track_name");
                int track_duration_index = cursor.getColumnIndex("track_duration");
                int song_id_index = cursor.getColumnIndex("song_id");
                int track_uri_index = cursor.getColumnIndex("track_uri");
                int track_no_index = cursor.getColumnIndex("track_no");

                do
                {
                    String track_uri = cursor.getString(track_uri_index);
                    long song_id = cursor.getLong(song_id_index);

                    // Three uri forms are handled: a path with the cue extension, a "/CUE|" prefix
                    // followed by a file path read through Tag and EmbeddedCueFile, and anything
                    // else parsed as a Uri.
                    if (StringUtil.hasExtensionIn(track_uri, new String[]{"cue"}))
                    {
                        // name is a CUE file

                        // first we try to look for the CUEFile in our hashtable
                        CueFile cueFile = cueFileHashtable.get(track_uri);

                        if (cueFile == null)
                        {
                            // not cached, load it up
                            cueFile = new CueFile(context, new File(track_uri));
                            cueFileHashtable.put(track_uri, cueFile);
                        }

                        // A track number the CUE file does not list gives null and the row is
                        // skipped, so the result can be shorter than the table.
                        CueTrack current_track = cueFile.getTrack(cursor.getInt(track_no_index));

                        if (current_track != null)
                        {
                            // The position field carries the song_id. populateTrackInfo reads it
                            // back as the id and skips the lookup.
                            current_track.setPosition(song_id);
                            trackItemList.add(current_track);
                        }
                    }
                    else if (track_uri.startsWith("/CUE|"))
                    {
                        // substring(5) removes the five characters of "/CUE|"; for example
                        // "/CUE|/music/a.flac" gives "/music/a.flac".
                        String uri_path = track_uri.substring(5);
                        Tag tag = new Tag(uri_path);
                        // Not cached, unlike the .cue branch: each row builds a new Tag and
                        // EmbeddedCueFile.
                        CueTrack current_track = new EmbeddedCueFile(context, new File(uri_path), tag)
                                .getTrack(cursor.getInt(track_no_index));

                        if (current_track != null)
                        {
                            current_track.setPosition(song_id);
                            trackItemList.add(current_track);
                        }
                    }
                    else
                    {
                        // Plain tracks take song_id as id and their artist, name and duration from
                        // the joined row, so no further lookup is needed.
                        UriTrack track = new UriTrack(song_id, Uri.parse(track_uri));
                        track.setInfo(cursor.getString(artist_index), cursor.getString(track_name_index),
                                cursor.getInt(track_duration_index));
                        trackItemList.add(track);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception exception)
        {
            // An exception ends the loop, and the tracks collected so far are still returned.
            Logger.exception("GMMLPlaylistStorage", "getFullQueueInfo() failed", exception);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return trackItemList;
    }

    @Override
    public long getTotalTime()
    {
        // Stays 0 if the query fails or returns no row.
        long total = 0;
        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery("SELECT SUM(tracks.track_duration) AS track_duration " +
                "FROM playlist_table " +
                "INNER JOIN tracks ON tracks.song_id = playlist_track_id " +
                "WHERE playlist_position!=-1", null);

            if (cursor.moveToFirst())
            {
                int duration_index = cursor.getColumnIndex("track_duration");
                total = cursor.getLong(duration_index);
            }
        }
        catch (Exception exception)
        {
            Logger.exception("GMMLPlaylistStorage", "getTotalTime() failed", exception);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return total;
    }

    /**
     * position is matched against stored playlist_position values.
     */
    @Override
    public void removeIndex(int position)
    {
        // creating the task
        Runnable task = new RemoveIndexTask(this, position);

        // adding task to the queue
        taskProcessor.addTask(task);

        return;
    }

    /**
     * Resolves a track to its song_id, using the track's position field as a cache: -1 means
     * unresolved and triggers a lookup by path (plus track number for CUE tracks), first exact and
     * then case-insensitive, with the result, found or -1, stored back through setPosition; any
     * other value is taken as the id with no query. For a UriTrack with an id, artist, name and
     * duration are then loaded into it. Returns -1 for null or unresolved tracks.
     */
    long populateTrackInfo(TrackItem track)
    {
        if(track == null)
        {
            return -1;
        }

        // default value
        long track_id = -1;

        long track_position = track.getPosition();


        SQLiteDatabase db = getReadableDatabase();

        String where = "track_uri=?";
        String[] args = null;

        boolean isUri = false;

        // An exact class test: only UriTrack itself counts as a URI, and every other TrackItem is
        // cast to CueTrack.
        if (track.getClass() == UriTrack.class)
        {
            isUri = true;
        }

        if(isUri)
        {
            args = new String[]{track.toString()};
        }
        else
        {
            CueTrack cueTrack = (CueTrack) track;
            // CUE tracks match on both file path and track number, the number passed as a string
            // argument.
            args = new String[]{cueTrack.getPath(), String.valueOf(cueTrack.getTrackNumber())};
            where = "track_uri=? AND track_no=?";
        }

        Cursor cursor = null;

        // trying to detect track id
        // by its path

        if(track_position == -1)
        {
            try
            {
                String[] columns = new String[]{"song_id", "track_name", "track_duration"};

                // Only the first matching row is read when several tracks share a path.
                cursor = db.query("tracks", columns, where, args, null, null, null);

                if (cursor.moveToFirst())
                {
                    int song_id_index = cursor.getColumnIndex("song_id");
                    track_id = cursor.getLong(song_id_index);
                }
            }
            catch (Exception exception)
            {
                Logger.exception("GMMLPlaylistStorage", "populateTrackInfo() failed", exception);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }


            if(track_id == -1)
            {
                // no exact match by its path,
                // retrying with a case-insensitive match

                try
                {
                    // The replace touches only the uri test; for a CUE track the clause becomes
                    // "track_uri=? COLLATE NOCASE AND track_no=?" and the same args still apply.
                    cursor = db.rawQuery("SELECT song_id,track_name,track_duration FROM tracks WHERE " + where.replace("track_uri=?", "track_uri=? COLLATE NOCASE"), args);

                    if (cursor.moveToFirst())
                    {
                        int song_id_index = cursor.getColumnIndex("song_id");
                        track_id = cursor.getLong(song_id_index);
                    }
                }
                catch (Exception exception)
                {
                    Logger.exception("GMMLPlaylistStorage", "populateTrackInfo() failed", exception);
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }

            // setting track position in its properties

            track.setPosition(track_id);
        }
        else
        {
            // we already have track_id
            track_id = track_position;
        }


        // Because -1 was stored back on failure, a later call on the same track searches again,
        // which the retry loops in the add tasks depend on.
        if (track_id == -1)
        {
            Logger.error("GMMLPlaylistStorage", "URI not found in database: " + track.toString());
        }
        else if (isUri)
        {
            try
            {
                // getPosition equals track_id here in both branches; if the track has no artist
                // link the join yields no row and the info is left unset.
                cursor = db.rawQuery("SELECT artists.artist AS artist, tracks.track_name AS track_name, tracks.track_duration AS track_duration " +
                    "FROM tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artist_tracks.artist_id = artists.artist_id " +
                    "WHERE tracks.song_id=?", new String[]{String.valueOf(track.getPosition())});

                if (cursor.moveToFirst())
                {
                    int artist_index = cursor.getColumnIndex("artist");
                    int track_name_index = cursor.getColumnIndex("track_name");
                    int track_duration_index = cursor.getColumnIndex("track_duration");

                    String artist_name = cursor.getString(artist_index);
                    String track_name = cursor.getString(track_name_index);
                    int track_duration = cursor.getInt(track_duration_index);

                    ((UriTrack) track).setInfo(artist_name, track_name, track_duration);
                }
            }
            catch (Exception exception)
            {
                Logger.exception("GMMLPlaylistStorage", "populateTrackInfo() failed", exception);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        // returning track id
        return track_id;
    }

    /**
     * Adds or subtracts by from every playlist_position at or above starting_at with a single
     * UPDATE. Example: is_positive false, by 1, starting_at 4 turns positions 5 and 6 into 4 and
     * 5. Callers run it inside their own transaction on the writable database.
     */
    final void shiftPositions(boolean is_positive, int by, int starting_at)
    {
        String how;

        if (is_positive)
        {
            how = " + ";
        }
        else
        {
            how = " - ";
        }

        String query = "Update playlist_table set playlist_position=playlist_position" + how + by + " where playlist_position>=" + starting_at;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);

        return;
    }

    /**
     * Both getters go through dbHelper, so they throw a NullPointerException before open or after
     * close.
     */
    private SQLiteDatabase getReadableDatabase()
    {
        return dbHelper.getReadableDatabase();
    }

    final SQLiteDatabase getWritableDatabase()
    {
        return dbHelper.getWritableDatabase();
    }


}
