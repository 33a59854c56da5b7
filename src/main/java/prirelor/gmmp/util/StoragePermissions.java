/*
 * Takes the user from a "new playlist" or "save queue" action to an .m3u file in the playlist
 * folder. requestWriteAccess checks write access. When access is missing, it shows a warning whose
 * OK goes to CallbackClickListener; otherwise it calls handleConfirmation, which checks again and
 * shows the name dialog. NameClickListener reads the name and hands it to ActionClickListener.
 * writePlaylist saves the file and registers it with the library ingest. getSmartPlaylists is
 * separate and only reads *.spl files.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.InputType;
import android.widget.EditText;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.errors.MessageException;
import prirelor.gmmp.theme.ThemedDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Creating playlist files in the playlist folder, behind the storage write-access check (an SD
 * card folder needs a granted document tree), and listing the smart playlists.
 */
public class StoragePermissions {

    /**
     * The playlist folder: preference "playlist_storage_path", else gmmp/playlists on external
     * storage (the folder the scanner reads playlists from).
     */
    static File getPlaylistFolder(Context context) {
        // An empty preference means no folder was chosen.
        String path = PreferenceUtil.getString(context, "playlist_storage_path", "");
        if (path.equals("")) {
            // The trailing "/" does not matter, because File drops it.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gmmp/playlists/";
        }
        return new File(path);
    }

    /**
     * Asks for a playlist name and creates the playlist: empty when newPlaylist is true, else
     * holding the current play queue. Without write access to the playlist folder the SD-card
     * warning comes first, and its OK opens the tree picker. The callback runs once the file is
     * written.
     */
    public static void requestWriteAccess(Activity activity, boolean newPlaylist, Callback callback) {
        // This is the same folder that handleConfirmation checks again, so both decisions agree.
        if (StorageUtil.hasWriteAccess(activity, getPlaylistFolder(activity))) {
            handleConfirmation(activity, newPlaylist, callback);
        } else {
            ThemedDialog dialog = new ThemedDialog(activity);
            dialog.setTitle(R.string.warning);
            dialog.setMessage(R.string.sdcard_write_access_warning);
            dialog.setPositiveButton(R.string.ok, new CallbackClickListener(activity, newPlaylist, callback));
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }

    /**
     * Asks for the name once write access is there, else opens the tree picker.
     */
    public static void handleConfirmation(Activity activity, boolean newPlaylist, Callback callback) {
        File folder = getPlaylistFolder(activity);
        // Checked again because the warning path can reach this point without a grant. In that
        // case requestTreeAccess starts the picker, and the name dialog is not shown on this call.
        if (!StorageUtil.hasWriteAccess(activity, folder)) {
            StorageUtil.requestTreeAccess(activity);
            return;
        }
        EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ThemedDialog dialog = new ThemedDialog(activity);
        dialog.setTitle(R.string.choose_playlist_name);
        dialog.setView(editText);
        dialog.setCancelable(true);
        // The flag is inverted here: newPlaylist false means the queue is saved. The folder is
        // passed on as its absolute path string.
        dialog.setPositiveButton(R.string.ok, new NameClickListener(activity, editText, !newPlaylist, folder.getAbsolutePath(), callback));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * Creates the empty playlist name.m3u in the folder.
     */
    public static void performAction(Activity activity, String name, String folder, Callback callback) {
        // E.g. the name "Road" gives Road.m3u in the folder after sanitizeFileName. The callback
        // runs only when writePlaylist returns, so it is skipped when writePlaylist throws.
        writePlaylist(activity, new File(folder, StringUtil.sanitizeFileName(name) + ".m3u"), new ArrayList());
        callback.onComplete();
    }

    /**
     * Saves the current play queue as name.m3u in the folder.
     */
    public static void performAlternateAction(Activity activity, String name, String folder, Callback callback) {
        // The queue is the sticky Playlist event last posted on the default EventBus; when none
        // has been posted, an empty playlist is written.
        Playlist queue = EventBus.getDefault().getStickyEvent(Playlist.class);
        ArrayList tracks = queue != null ? queue.getTracks() : new ArrayList();
        writePlaylist(activity, new File(folder, StringUtil.sanitizeFileName(name) + ".m3u"), tracks);
        callback.onComplete();
    }

    /**
     * Throws MessageException when the file cannot be written.
     */
    private static void writePlaylist(Context context, File file, ArrayList tracks) {
        M3UFile m3UFile = new M3UFile(file);
        // A new list is handed over, so the M3UFile does not share the queue's list object.
        m3UFile.setTracks(new ArrayList(tracks));
        m3UFile.save(context);
        // The playlists screen lists the library's playlist files, so the new file joins them.
        MediaLibraryIngest ingest = new MediaLibraryIngest(context.getApplicationContext());
        // The file is registered under its name without the extension, e.g. Road.m3u as "Road".
        ingest.addPlaylistFile(file.getAbsolutePath(), StringUtil.stripExtension(file.getName()));
        ingest.close();
    }

    /**
     * The smart playlists (*.spl) in gmmp/smart on external storage.
     */
    public static ArrayList<SmartPlaylistFile> getSmartPlaylists() {
        ArrayList<SmartPlaylistFile> playlists = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/gmmp/smart/")
                .listFiles(new FileExtensionFilter(new String[]{"spl"}));
        // listFiles gives null when the folder is missing or cannot be read, and that gives an
        // empty result.
        if (files != null) {
            for (File file : files) {
                SmartPlaylistFile playlist = new SmartPlaylistFile();
                // Each file is loaded before it is added; the list follows the order of listFiles,
                // which is not specified.
                playlist.load(file);
                playlists.add(playlist);
            }
        }
        return playlists;
    }

    /**
     * OK of the name dialog: an empty name is ignored, else the playlist is written through
     * ActionClickListener, which reports a failed write.
     */
    static final class NameClickListener implements DialogInterface.OnClickListener {
        final Activity activity;
        final EditText editText;
        final boolean saveQueue;
        final String folder;
        final Callback callback;

        NameClickListener(Activity activity, EditText editText, boolean saveQueue, String folder, Callback callback) {
            this.activity = activity;
            this.editText = editText;
            this.saveQueue = saveQueue;
            this.folder = folder;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The name is trimmed, so a name of only spaces counts as empty and nothing is
            // written.
            String name = editText.getText().toString().trim();
            if (name.length() > 0) {
                // The same dialog and button are passed on, and a new ActionClickListener is built
                // for each click.
                new ActionClickListener(saveQueue, activity, name, folder, callback).onClick(dialog, which);
            }
        }
    }
}
