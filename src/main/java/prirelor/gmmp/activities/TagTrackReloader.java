/*
 * Background job for edits made on an artist. It collects the ids of the artist's songs and writes
 * the new tag values into each non-cue file. When an album artist was given, it also collects the
 * ids of the artist's albums. One transaction then updates the artist row and every collected
 * song. If any albums were found, it sets each album's album artist and calls refreshAlbums. A
 * file error stops collection, so the database pass covers only the ids gathered until then.
 */
package prirelor.gmmp.activities;

import android.database.Cursor;

import prirelor.gmmp.data.query.AlbumCursorRequest;
import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.util.ArrayList;

class TagTrackReloader implements Runnable {

    final TagEditorActivity editor;

    final String artist;
    final String albumArtist;
    final String album;

    TagTrackReloader(TagEditorActivity editor, String artist, String albumArtist, String album) {
        this.editor = editor;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
    }

    @Override
    public void run() {
        ArrayList<Long> songIDs = new ArrayList<>();
        // Stays empty when albumArtist is null, which skips the album updates below.
        ArrayList<Long> albumIDs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Write the new tags to every track of the artist, skipping cue sheets
            cursor = editor.musicSource.queryArtistSongs(editor.getApplicationContext(), editor.itemId, new String[]{"song_id", "track_uri"});
            int idIndex = cursor.getColumnIndex("song_id");
            int uriIndex = cursor.getColumnIndex("track_uri");
            while (cursor.moveToNext()) {
                songIDs.add(cursor.getLong(idIndex));
                String path = cursor.getString(uriIndex);
                if (!StringUtil.hasExtensionIn(path, new String[]{"cue"})) {
                    editor.applyTags(path, artist, albumArtist, null, null, null, album, null, null, null);
                }
            }
            // Collect the artist's albums so their album artist can be updated
            if (albumArtist != null) {
                // Close the previous cursor
                cursor.close();
                // Reuses the same variable, so the finally block closes whichever cursor is open
                // last; the first one is closed just above.
                cursor = editor.musicSource.getListQuery(editor.getApplicationContext(), AlbumCursorRequest.byArtist(editor.getApplicationContext(), editor.itemId)).getCursor();
                // Album rows expose their id as _id, not song_id.
                idIndex = cursor.getColumnIndex("_id");
                while (cursor.moveToNext()) {
                    albumIDs.add(cursor.getLong(idIndex));
                }
            }
        } catch (DetailException e) {
            // Reaching this handler before the album query leaves albumIDs empty, so no album is
            // updated.
            editor.handleTagWriteError(e);
        } catch (Exception e) {
            Logger.logException("TagEditorActivity", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            // Update the database tables
            editor.database.beginTransaction();
            editor.database.updateArtist(editor.itemId, artist);
            for (Long id : songIDs) {
                editor.database.updateSong(id, null, null, album, null, null, null, null);
            }
            if (albumIDs.size() > 0) {
                for (Long id : albumIDs) {
                    editor.database.updateAlbum(id, null, albumArtist, null, null);
                }
                // refreshAlbums runs once after all album rows are changed, not once per album.
                editor.database.refreshAlbums();
            }
            editor.database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.logException("TagEditorActivity", e);
        } finally {
            editor.database.endTransaction();
        }
    }

}
