/*
 * Background job that applies album-level edits. For every track of the album it collects the song
 * id and writes artist, album artist, album, genre and year into each non-cue file. It then
 * updates the album row and each collected song in one database transaction. Song ids are gathered
 * for cue tracks too, so their rows are updated although their files are not touched.
 */
package prirelor.gmmp.activities;

import android.database.Cursor;

import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.util.ArrayList;

class TagSaveWithYearTask implements Runnable {

    final TagEditorActivity editor;

    final String artist;
    final String albumArtist;
    final String album;
    final String genre;
    final String year;

    TagSaveWithYearTask(TagEditorActivity editor, String artist, String albumArtist, String album, String genre, String year) {
        this.editor = editor;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.genre = genre;
        this.year = year;
    }

    @Override
    public void run() {
        // Filled during the file pass and read by the database pass; an early failure leaves it
        // shorter or empty, so fewer songs are updated.
        ArrayList<Long> songIDs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Write the new tags to every track of the album, skipping cue sheets
            cursor = editor.musicSource.queryAlbumTracks(editor.getApplicationContext(), editor.itemId, new String[]{"song_id", "track_uri"});
            int idIndex = cursor.getColumnIndex("song_id");
            int uriIndex = cursor.getColumnIndex("track_uri");
            // queryAlbumTracks hands the cursor on its first row
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                songIDs.add(cursor.getLong(idIndex));
                String path = cursor.getString(uriIndex);
                if (!StringUtil.hasExtensionIn(path, new String[]{"cue"})) {
                    editor.applyTags(path, artist, albumArtist, album, null, null, genre, year, null, null);
                }
            }
        } catch (DetailException e) {
            // A write error ends the loop, so songs after the failing one are neither written nor
            // added to songIDs.
            editor.handleTagWriteError(e);
        } catch (Exception e) {
            Logger.logException("TagEditorActivity", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            // Year of the album, if one was given
            Integer intYear = null;
            if (year != null) {
                try {
                    // A non-numeric year such as "199x" is logged, and the album is updated with a
                    // null year.
                    intYear = Integer.parseInt(year);
                } catch (Exception e) {
                    Logger.e("TagEditorActivity", "Year is not a number");
                }
            }

            // Update the database tables
            editor.database.beginTransaction();
            editor.database.updateAlbum(editor.itemId, artist, albumArtist, album, intYear);
            for (Long id : songIDs) {
                // Only artist and genre are passed per song; every other argument is null.
                editor.database.updateSong(id, null, artist, genre, null, null, null, null);
            }
            // clearTracks runs inside the same transaction, after all song updates.
            editor.database.clearTracks();
            editor.database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException("TagEditorActivity", e);
        } finally {
            editor.database.endTransaction();
        }
    }

}
