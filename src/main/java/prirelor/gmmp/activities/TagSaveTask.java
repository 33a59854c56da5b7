/*
 * Background job that saves the edits for one track. It optionally writes the tags into the file,
 * then parses the numeric fields. It reads the album id the track had before the edit, and only
 * then updates the library database inside one transaction. Each text field may be null, and those
 * null checks decide which album, rebuild and refresh steps run. File write errors go to
 * handleTagWriteError, while database errors are logged and the transaction ends without being
 * marked successful.
 */
package prirelor.gmmp.activities;

import android.database.Cursor;
import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.util.Logger;

import java.io.File;

class TagSaveTask implements Runnable {

    final TagEditorActivity editor;

    /**
     * When false, only the database is changed and the file on disk keeps its tags.
     */
    final boolean applyToFiles;

    final String artist;
    final String albumArtist;
    final String album;
    final String title;
    final String trackNumber;
    final String genre;
    final String year;
    final String comment;
    final String discNumber;

    TagSaveTask(TagEditorActivity editor, boolean applyToFiles, String artist, String albumArtist, String album, String title, String trackNumber, String genre, String year, String comment, String discNumber) {
        this.editor = editor;
        this.applyToFiles = applyToFiles;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.title = title;
        this.trackNumber = trackNumber;
        this.genre = genre;
        this.year = year;
        this.comment = comment;
        this.discNumber = discNumber;
    }

    @Override
    public void run() {
        try {
            if (applyToFiles) {
                // A DetailException thrown here skips all database work and reaches the outer
                // catch at the end of run.
                editor.applyTags(editor.fileName, artist, albumArtist, album, title, trackNumber, genre, year, comment, discNumber);
            }

            // Numbers that fail to parse stay null and are only logged. For example, a track
            // number of "3/12" makes parseInt throw, so it is saved as null instead of aborting
            // the save.
            Integer trackNo = null;
            if (trackNumber != null) {
                try {
                    trackNo = Integer.parseInt(trackNumber);
                } catch (Exception e) {
                    Logger.e("TagEditorActivity", "TrackNo is not a number");
                }
            }

            Integer intYear = null;
            if (year != null) {
                try {
                    intYear = Integer.parseInt(year);
                } catch (Exception e) {
                    Logger.e("TagEditorActivity", "Year is not a number");
                }
            }

            Integer intDisc = null;
            if (discNumber != null) {
                try {
                    intDisc = Integer.parseInt(discNumber);
                } catch (Exception e) {
                    Logger.e("TagEditorActivity", "Disc number is not a number");
                }
            }

            // Remember the album the track belonged to before the edit
            Long oldAlbum = null;
            // The old album is looked up only when an album artist was entered. Otherwise oldAlbum
            // stays null, which skips the later updateAlbum call and removes one trigger for
            // refreshAlbums.
            if (albumArtist != null) {
                Cursor cursor = null;
                try {
                    // look up the album ID of the track we're editing
                    UriTrack uriTrack = new UriTrack(editor.itemId, Uri.EMPTY);
                    cursor = editor.musicSource.queryTracksWithFlag(editor, uriTrack, new String[]{"album_id"}, false);
                    // If no row comes back, oldAlbum stays null and the previous album is left
                    // unchanged.
                    if ((cursor != null) && (cursor.moveToFirst())) {
                        oldAlbum = cursor.getLong(cursor.getColumnIndex("album_id"));
                    }
                } catch (Exception e) {
                    // Lookup failures are logged and the save continues without oldAlbum.
                    Logger.logException("TagEditorActivity", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            try {
                // Everything up to setTransactionSuccessful is one transaction. Any exception
                // inside it is logged, and the finally block ends it unmarked.
                editor.database.beginTransaction();
                Long newAlbum = null;
                if (album != null) {
                    TrackItem item = editor.musicSource.getSelectionById(editor, editor.itemId);
                    // Returning here skips setTransactionSuccessful, but the finally block still
                    // calls endTransaction.
                    if (item == null) return;

                    // Fill in the album's artist, year and album artist from the file or cue tags
                    // where the user left them empty
                    String dbArtist = null;
                    String tmpAlbumArtist = null;
                    Integer dbYear = null;
                    // Plain file tracks take fallback values from the file's own tags, and only
                    // when the path is an existing file; otherwise all three stay null. Every
                    // other track class goes through the CueTrack cast.
                    if (item.getClass() == UriTrack.class) {
                        String path = item.toString();
                        if ((path != null) && (new File(path).isFile())) {
                            Tag tag = new Tag(path);
                            dbArtist = (artist == null) ? tag.getArtist() : artist;
                            dbYear = (intYear == null) ? tag.getYear() : intYear;
                            tmpAlbumArtist = (albumArtist == null) ? tag.getAlbumArtist() : albumArtist;
                        }
                    } else {
                        CueTrack track = (CueTrack) item;
                        dbArtist = (artist == null) ? track.getArtist() : artist;
                        dbYear = (intYear == null) ? track.getYear() : intYear;
                        tmpAlbumArtist = (albumArtist == null) ? track.getTag().getAlbumArtist() : albumArtist;
                    }
                    // An empty album artist falls back to the track artist. For example, artist
                    // "A" with an empty album artist tag gives album artist "A".
                    if ("".equals(tmpAlbumArtist)) tmpAlbumArtist = dbArtist;

                    // The id returned here is what updateSong stores as the track's album.
                    newAlbum = editor.database.findOrCreateAlbum(album, dbYear, null, dbArtist, tmpAlbumArtist);
                }
                // newAlbum is null when no album was entered.
                editor.database.updateSong(editor.itemId, title, artist, genre, trackNo, intYear, intDisc, newAlbum);

                if (oldAlbum != null) { // Update the album the track belonged to previously
                    editor.database.updateAlbum(oldAlbum, null, albumArtist, null, null);
                }

                if (album != null) {
                    editor.database.clearTracks();

                    // The albums are rebuilt only when the id from findOrCreateAlbum is not found
                    // after the song update.
                    if (!editor.database.hasAlbum(newAlbum)) {
                        editor.database.rebuildAlbums();
                    }
                } else {
                    // Without an album change, a genre edit triggers rebuild, and an artist edit
                    // or a known old album triggers refreshAlbums then reset; both branches can
                    // run in one save.
                    if (genre != null) {
                        editor.database.rebuild();
                    }
                    if ((artist != null) || (oldAlbum != null)) {
                        editor.database.refreshAlbums();
                        editor.database.reset();
                    }
                }

                editor.database.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.logException("TagEditorActivity", e);
            } finally {
                editor.database.endTransaction();
            }
        } catch (DetailException e) {
            editor.handleTagWriteError(e);
        } catch (Exception e) {
            Logger.logException("TagEditorActivity", e);
        }
    }

}
