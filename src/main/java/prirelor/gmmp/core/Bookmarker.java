/*
 * Keeps one playback bookmark per song in the bookmarks table, keyed by a song id that each public
 * entry point first resolves into the track item's position field. Whether a track may carry a
 * bookmark depends on preferences (m4b files, chosen folders, long tracks) or on an existing row.
 * Saving upserts the time, and reading returns it or -1; a track that does not qualify when read
 * has its rows removed. init must run before any database call, and close releases the shared
 * helper.
 */
package prirelor.gmmp.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.GmmlDatabaseHelper;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;

public class Bookmarker {
    /**
     * Shared database helper obtained in init and cleared by close; a call made while it is null
     * throws inside the try blocks below, where the error is only logged.
     */
    private GmmlDatabaseHelper database;

    public void init(Context context) {
        this.database = GmmlDatabaseHelper.getInstance(context);
    }

    public void close() {
        GmmlDatabaseHelper.release();
        this.database = null;
    }

    public void removeBookmark(TrackItem trackItem) {
        if (trackItem != null && trackItem.getUri() != null) {
            trackItem.setPosition(resolveSongId(trackItem));
            deleteBookmarksForSong(trackItem);
        }
    }

    /**
     * Uses the position field as the song id when it is already set (anything but -1); otherwise
     * looks the id up by the track's path string through the data manager's database.
     */
    private long resolveSongId(TrackItem trackItem) {
        if (trackItem.getPosition() != -1) {
            return trackItem.getPosition();
        }
        return DataManager.getInstance().getDatabase().getSongIdByPath(trackItem.toString());
    }

    /**
     * Removes every bookmark row for the song id held in the position field, so callers resolve
     * that id first. Database errors are logged and swallowed.
     */
    public void deleteBookmarksForSong(TrackItem trackItem) {
        try {
            this.database.getWritableDatabase().delete("bookmarks", "song_id=?", new String[]{String.valueOf(trackItem.getPosition())});
        } catch (Exception e) {
            Logger.logException("Bookmarker", e);
        }
    }

    /**
     * Resolves the song id, then stores i as the bookmark time only if the track qualifies.
     * Returns false for a null item or null URI, for a track that does not qualify, or when the
     * write fails.
     */
    public boolean saveBookmarkIfNeeded(Context context, TrackItem trackItem, int i) {
        if (trackItem == null || trackItem.getUri() == null) {
            return false;
        }
        trackItem.setPosition(resolveSongId(trackItem));
        if (!isBookmarkable(context, trackItem) || !storeBookmark(trackItem, i)) {
            return false;
        }
        return true;
    }

    /**
     * Checks the rules in order and stops at the first match: the m4b extension (on by default), a
     * path under one of the pipe-separated folders, a length at or above the long-track threshold
     * when that option is on, and finally an existing bookmark row, so a song bookmarked once
     * stays bookmarkable.
     */
    public boolean isBookmarkable(Context context, TrackItem trackItem) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences.getBoolean("bookmarks_m4b", true) && StringUtil.hasExtensionIn(trackItem.toString(), new String[]{"m4b"})) {
            return true;
        }
        String string = defaultSharedPreferences.getString("bookmarks_folders", "");
        int i = 0;
        if (!"".equals(string)) {
            String absolutePath = trackItem.toString();
            // Each folder entry is made absolute before the prefix test, so a relative entry is
            // resolved against the process working directory.
            for (String absolutePath2 : string.split("[|]")) {
                if (absolutePath.startsWith(new File(absolutePath2).getAbsolutePath())) {
                    return true;
                }
            }
        }
        if (defaultSharedPreferences.getBoolean("bookmarks_auto_long_tracks", false)) {
            // Preference is in minutes, track length in seconds
            int i2 = defaultSharedPreferences.getInt("bookmarks_auto_long_tracks_length", 20) * 60;
            // A non-zero getLength() is used as the length. Only when it is 0 is the file's
            // tag read, which means opening the file.
            if (trackItem.getLength() != 0) {
                i = trackItem.getLength();
            } else {
                i = new Tag(trackItem.toString()).getLength();
            }
            // With the default 20 minutes the threshold is 1200 seconds, so a 1500-second track
            // qualifies and a 1199-second one falls through to the existing-bookmark check.
            if (i >= i2) {
                return true;
            }
        }
        return hasBookmark(trackItem);
    }

    /**
     * Upserts the bookmark for the song id in the position field: an existing row keeps its id and
     * gets the new time, while a new row is inserted with manual set to false. The cursor is
     * closed before writing. Returns true on success; any Exception is logged and gives false,
     * while other Throwables close the cursor and propagate.
     */
    public boolean storeBookmark(TrackItem trackItem, int i) {
        Cursor cursor = null;
        try {
            SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
            cursor = writableDatabase.query("bookmarks", new String[]{"bookmark_id"}, "song_id=?", new String[]{String.valueOf(trackItem.getPosition())}, null, null, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookmark_time", Integer.valueOf(i));
            contentValues.put("song_id", Long.valueOf(trackItem.getPosition()));
            if (cursor.moveToFirst()) {
                long j = cursor.getLong(cursor.getColumnIndex("bookmark_id"));
                cursor.close();
                writableDatabase.update("bookmarks", contentValues, "bookmark_id=?", new String[]{String.valueOf(j)});
            } else {
                contentValues.put("manual", Boolean.valueOf(false));
                cursor.close();
                writableDatabase.insert("bookmarks", null, contentValues);
            }
            return true;
        } catch (Exception e) {
            try {
                Logger.logException("Bookmarker", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * True when at least one bookmark row exists for the song id in the position field; a null
     * item or a query error gives false.
     */
    public boolean hasBookmark(TrackItem trackItem) {
        return hasRows(trackItem, "SELECT 1 FROM bookmarks WHERE song_id=?");
    }

    private boolean hasRows(TrackItem trackItem, String str) {
        if (trackItem == null) {
            return false;
        }
        try {
            SQLiteDatabase readableDatabase = this.database.getReadableDatabase();
            Cursor rawQuery = readableDatabase.rawQuery(str, new String[]{String.valueOf(trackItem.getPosition())});
            boolean z = rawQuery.getCount() > 0;
            rawQuery.close();
            return z;
        } catch (Exception e) {
            Logger.logException("Bookmarker", e);
            return false;
        }
    }

    /**
     * Returns the stored bookmark time, or -1 when the item or its URI is null, when no row
     * exists, or when the query fails. A track that does not qualify under isBookmarkable has its
     * bookmark rows deleted and also yields -1.
     */
    public int getBookmarkTime(Context context, TrackItem trackItem) {
        int bookmarkTime = -1;
        if (trackItem != null && trackItem.getUri() != null) {
            trackItem.setPosition(resolveSongId(trackItem));
            if (isBookmarkable(context, trackItem)) {
                Cursor cursor = null;
                try {
                    try {
                        cursor = this.database.getWritableDatabase().query("bookmarks", new String[]{"bookmark_time"}, "song_id=?", new String[]{String.valueOf(trackItem.getPosition())}, null, null, null);
                        if (cursor.moveToFirst()) {
                            bookmarkTime = cursor.getInt(cursor.getColumnIndex("bookmark_time"));
                        }
                    } catch (Exception e) {
                        Logger.logException("Bookmarker", e);
                    }
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
                // Closes the cursor on both the normal and the logged-exception paths; the outer
                // catch covers throwables that are not Exceptions.
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                deleteBookmarksForSong(trackItem);
            }
        }
        return bookmarkTime;
    }
}
