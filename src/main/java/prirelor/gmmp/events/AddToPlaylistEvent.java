/*
 * Carries tracks to the playlist screen through a sticky EventBus post, either as a ready list or
 * as a file plus an int source telling how to turn that file into tracks. Both post methods store
 * the event sticky and then start FragmentHolderActivity with the SavePlaylistFragment extra, so
 * the screen can still pick the event up after it starts. getPlaylist builds the list lazily on
 * its first call and keeps any non-null result in the playlist field.
 */
package prirelor.gmmp.events;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.FragmentHolderActivity;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.playlist.Playlist;
import prirelor.gmmp.data.playlist.PlaylistFactory;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Tracks to add to a playlist, given directly or read from a file
 */
public class AddToPlaylistEvent {
    /**
     * Set by the list constructor, or filled later by getPlaylist from file and source; null until
     * then.
     */
    private ArrayList playlist;
    /**
     * Selects the reader in getPlaylist: 0 one file, 1 a folder scanned recursively, 2 the files
     * of a cue sheet, 3 a playlist file; any other value leaves the list null.
     */
    private int source;
    private File file;

    public AddToPlaylistEvent(ArrayList playlist) {
        this.playlist = playlist;
    }

    public AddToPlaylistEvent(File file, int source) {
        this.file = file;
        this.source = source;
    }

    public static void post(Context context, ArrayList playlist) {
        // Posted sticky before the activity starts, so a subscriber that registers once the screen
        // is up still receives it.
        EventBus.getDefault().postSticky(new AddToPlaylistEvent(playlist));
        startPlaylistActivity(context);
    }

    private static void startPlaylistActivity(Context context) {
        Intent i = new Intent(context, FragmentHolderActivity.class);
        i.putExtra("fragment_type", "SavePlaylistFragment");
        i.putExtra("home_as_up", true);
        context.startActivity(i);
    }

    public static void postFile(Context context, File file, int source) {
        EventBus.getDefault().postSticky(new AddToPlaylistEvent(file, source));
        startPlaylistActivity(context);
    }

    /**
     * A list given to the first constructor is returned as is. A null result (empty folder or
     * playlist, unknown source) is not kept, so the next call reads the file again.
     */
    public ArrayList getPlaylist(Context context) {
        if (playlist == null) {
            switch (source) {
                case 0:
                    playlist = singleTrack(context, file);
                    break;
                case 1:
                    playlist = scanFolderTracks(context, file);
                    break;
                case 2:
                    playlist = readDbPlaylist(context, file);
                    break;
                case 3:
                    playlist = readPlaylistFile(context, file);
                    break;
            }
        }
        return playlist;
    }

    /**
     * Loads with the encoding from the playlist_encoding preference, UTF-8 by default, takes the
     * tracks, then clears the Playlist object; returns null instead of an empty list.
     */
    private ArrayList readPlaylistFile(Context context, File file) {
        ArrayList playlist;
        Playlist filePlaylist = PlaylistFactory.create(context, file);
        String encoding = PreferenceUtil.getString(context, "playlist_encoding", "UTF-8");
        filePlaylist.load(encoding);
        playlist = filePlaylist.getTracks();
        filePlaylist.clear();
        if (playlist.size() > 0) {
            return playlist;
        }

        return null;
    }

    /**
     * Builds one track per file listed by the cue sheet; null when getFiles is null, but an empty
     * list when the sheet lists no files.
     */
    private ArrayList readDbPlaylist(Context context, File file) {
        ArrayList playlist = null;
        CueFile cueSheet = CueFile.createFor(context, file);
        if (cueSheet.getFiles() != null) {
            playlist = new ArrayList();
            Iterator<File> it = cueSheet.getFiles().iterator();
            while (it.hasNext()) {
                File f = it.next();
                playlist.add(makeSongFromFile(context, f));
            }
        }
        return playlist;
    }

    /**
     * Returns null rather than an empty list when no matching file is found anywhere below the
     * folder.
     */
    private ArrayList scanFolderTracks(Context context, File file) {
        ArrayList playlist = new ArrayList();
        addFolderTracks(context, playlist, file);
        if (playlist.size() > 0) {
            return playlist;
        }

        return null;
    }

    private ArrayList singleTrack(Context context, File file) {
        ArrayList playlist = new ArrayList();
        playlist.add(makeSongFromFile(context, file));
        return playlist;
    }

    /**
     * Depth-first: each directory's entries are sorted and a subfolder's tracks are inserted at
     * the subfolder's place in that order. A null listing, for a non-directory or unreadable path,
     * adds nothing.
     */
    private void addFolderTracks(Context context, ArrayList playlist, File path) {
        File[] pathContent = path.listFiles(new MusicFileFilter());
        if (pathContent != null) {
            // Sort according to the sort settings
            try {
                Arrays.sort(pathContent, FileSorter.getComparator());
            } catch (IllegalArgumentException e) {
                Logger.error("AddToPlaylistEvent", "Error sorting folder");
            }
            // Runs at every level, after that level's sort and before its recursion, so each
            // nested call fetches the comparator again.
            FileSorter.release();
            for (int i = 0; i < pathContent.length; i++) {
                File fh = pathContent[i];
                // recursively add subdirectories
                if (fh.isDirectory()) {
                    addFolderTracks(context, playlist, fh);
                } else if (fh.isFile()) {
                    playlist.add(makeSongFromFile(context, fh));
                }
            }
        }
    }

    private TrackItem makeSongFromFile(Context context, File file) {
        // The absolute path keeps the track independent of the working directory.
        return UriTrack.create(context, -1L, file.getAbsolutePath(), 0, null);
    }
}
