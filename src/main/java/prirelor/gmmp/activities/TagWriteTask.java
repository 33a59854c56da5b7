/*
 * Applies album-wide tag edits to every audio file found under the activity's fileName, then
 * mirrors them into the music database. The file loop writes tags through applyTags and collects
 * the ids of files the music source knows. It keeps the first such track and, when requested, the
 * first album art found, and a failure on one file is handled or logged while the loop goes on.
 * Blank values are then filled from that first track, and the song and album updates run in one
 * database transaction that is ended in every case.
 */
package prirelor.gmmp.activities;

import android.database.Cursor;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.util.Logger;

import java.io.File;
import java.util.ArrayList;

class TagWriteTask implements Runnable {

    final TagEditorActivity activity;
    final boolean fetchAlbumArt;
    final String artist;
    final String albumArtist;
    final String album;
    final String genre;
    final String year;

    TagWriteTask(TagEditorActivity activity, boolean fetchAlbumArt, String artist, String albumArtist, String album, String genre, String year) {
        this.activity = activity;
        this.fetchAlbumArt = fetchAlbumArt;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }

    @Override
    public void run() {
        ArrayList<File> files = new ArrayList<File>();

        activity.collectAudioFiles(new File(activity.fileName), files, false);

        ArrayList<Long> trackIds = new ArrayList<Long>();
        String albumArt = null;
        TrackItem track = null;

        Cursor cursor = null;
        for (File file : files) {
            try {
                String path = file.getAbsolutePath();

                long trackId = activity.musicSource.getSongIdByPath(path);

                // Files with no database id (-1) still get their tags written below but are left
                // out of the database updates.
                if (trackId != -1) {

                    trackIds.add(Long.valueOf(trackId));
                    TrackItem currentTrack = activity.musicSource.getSelectionById(activity, trackId);

                    // The first known track supplies values for blank fields later on
                    if (null == track) {
                        track = currentTrack;
                    }

                    // Album art is queried track by track until one query yields a non-null value;
                    // a cursor with no rows or a null column leaves albumArt null, so the next
                    // known track is tried.
                    if (fetchAlbumArt && albumArt == null) {
                        cursor = activity.musicSource.queryTracksWithFlag(activity,
                                currentTrack,
                                new String[]{
                                        "album_art"
                                },
                                false);

                        if (cursor.moveToFirst()) {
                            albumArt = cursor.getString(cursor.getColumnIndex("album_art"));
                        }

                        // Closing and nulling here keeps the finally block from closing the same
                        // cursor twice; that block only closes a cursor left open when a step
                        // between the query and this point throws.
                        cursor.close();
                        cursor = null;
                    }
                }

                // Every collected file is tagged, whether or not it had a database id.
                activity.applyTags(path, artist, albumArtist, album, null, null, genre, year, null, null);
            } catch (DetailException e) {
                // Tag write failures go to the activity's handler and other exceptions are only
                // logged; in both cases the loop moves on to the next file.
                activity.handleTagWriteError(e);
            } catch (Exception e) {
                Logger.logError("TagEditorActivity", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        try {
            // After we write the tags, update our database
            String newAlbumArtist = albumArtist;
            String newAlbum = album;
            String newArtist = artist;
            int newYear = 0;

            Integer year = null;
            Long albumId = null;

            // A year that does not parse, such as "19x9", leaves year null and newYear 0, so the
            // first track's tag year is used instead.
            try {
                if(null!=this.year) {
                    year = Integer.parseInt(this.year);
                }
            } catch (Exception e) {
                Logger.logWarning("TagEditorActivity", "Year is not a number");
            }

            // Fill in for blanks
            if (null != year) {
                newYear = year.intValue();
            }

            if (null != track) {
                // Fill-in values come from a Tag built from the first known track's string form;
                // with no known track the caller's values are used as they are, nulls included.
                Tag t = new Tag(track.toString());

                if (null == newArtist) {
                    newArtist = t.getArtist();
                }

                if (newYear == 0) {
                    newYear = t.getYear();
                }

                if (null == newAlbumArtist) {
                    newAlbumArtist = t.getAlbumArtist();
                    // An empty album artist falls back to the artist: with albumArtist null, a tag
                    // album artist of "" and newArtist "X", the album is filed under "X".
                    if(newAlbumArtist.equals("")) {
                        newAlbumArtist = newArtist;
                    }
                }

                if (null == newAlbum) {
                    newAlbum = t.getAlbum();
                }
            }

            activity.database.beginTransaction();

            if (fetchAlbumArt) {
                // albumId stays null unless album art was requested, and in that case every song
                // update below also receives a null album id.
                albumId = activity.database.findOrCreateAlbum(newAlbum, newYear, albumArt, newArtist, newAlbumArtist);
            }

            for (Long id : trackIds) {

                // Songs receive the caller's artist, genre and parsed year rather than the
                // filled-in values, which feed only the album lookup above.
                activity.database.updateSong(id.longValue(), null, artist, genre, null, year, null, albumId);
            }

            activity.database.clearTracks();

            if (fetchAlbumArt) {
                // When hasAlbum reports nothing for the id just found or created, rebuildAlbums
                // runs inside the same transaction.
                if (!activity.database.hasAlbum(albumId)) {
                    activity.database.rebuildAlbums();
                }
            }

            // Reached only when every step above succeeded; an exception skips it, so
            // endTransaction then runs without success having been marked.
            activity.database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logError("TagEditorActivity", e);
        } finally {
            // Called on every path, including after a successful commit.
            activity.database.endTransaction();
        }
    }
}
