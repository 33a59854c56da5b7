/*
 * Background job that changes a genre. It walks the tracks queried by genre for the editor's
 * current item and writes the new genre into each non-cue file through applyTags, with every other
 * tag argument null. It then calls updateGenre on the editor's database. The two phases are
 * independent: a failure while writing files is reported or logged, and the database update still
 * runs.
 */
package prirelor.gmmp.activities;

import android.database.Cursor;

import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

class GenreTagTask implements Runnable {

    final TagEditorActivity editor;

    final String genre;

    GenreTagTask(TagEditorActivity editor, String genre) {
        this.editor = editor;
        this.genre = genre;
    }

    @Override
    public void run() {
        Cursor cursor = null;
        try {
            // Write the new genre to every track of the genre, skipping cue sheets
            cursor = editor.musicSource.queryTracksByGenre(editor.getApplicationContext(), editor.itemId, new String[]{"track_uri"});
            int uriIndex = cursor.getColumnIndex("track_uri");
            while (cursor.moveToNext()) {
                String path = cursor.getString(uriIndex);
                if (!StringUtil.hasExtensionIn(path, new String[]{"cue"})) {
                    editor.applyTags(path, null, null, null, null, null, genre, null, null, null);
                }
            }
        } catch (DetailException e) {
            // A DetailException from applyTags ends the loop and goes to the editor's handler, so
            // tracks after the failing one are not written.
            editor.handleTagWriteError(e);
        } catch (Exception e) {
            Logger.logException("TagEditorActivity", e);
        } finally {
            // The cursor is null when the query itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            editor.database.updateGenre(editor.itemId, genre);
        } catch (Exception e) {
            Logger.logException("TagEditorActivity", e);
        }
    }

}
