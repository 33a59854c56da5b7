package prirelor.gmmp.activities;

import android.content.DialogInterface;

import prirelor.gmmp.events.SongTableEvent;
import prirelor.gmmp.loaders.BrowserLoader;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.util.ViewUtil;

/**
 * Dismissing without a save leaves the editor open and posts nothing.
 */
class TagEditorDismissListener implements DialogInterface.OnDismissListener {

    final TagEditorActivity editor;

    TagEditorDismissListener(TagEditorActivity editor) {
        this.editor = editor;
    }

    @Override
    public void onDismiss(DialogInterface iface) {
        // Only act once the tags have been saved
        if (editor.saving) {
            SongTableEvent.post(editor.tagCache);

            // Notify listeners of changed data
            editor.getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
            // Both refresh URIs are notified so each loader reloads; the keyboard is hidden before
            // finish() closes the activity.
            editor.getContentResolver().notifyChange(BrowserLoader.REFRESH_URI, null);

            // Hide soft keyboard and quit this activity
            ViewUtil.hideKeyboard(editor, editor.rootView);
            editor.finish();
        }
    }

}
