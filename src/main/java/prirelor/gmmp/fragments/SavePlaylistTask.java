/*
 * Writes the tracks from the sticky AddToPlaylistEvent into the chosen playlist file, choosing the
 * format by file extension, and runs under the progress dialog started by SavePlaylistFragment.
 * M3U and PLS files are saved through their own classes. For a WPL file, its existing tracks plus
 * the new ones are written to an .m3u beside it, the .wpl is deleted and the media library is told
 * about the new file. Afterwards playlist loaders are notified and the fragment closes its
 * activity; a MessageException instead reports a write error and leaves the screen open.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;

import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.data.playlist.PLSFile;
import prirelor.gmmp.data.playlist.WplPlaylistFile;
import prirelor.gmmp.events.AddToPlaylistEvent;
import prirelor.gmmp.errors.MessageException;
import prirelor.gmmp.loaders.PlaylistLoader;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

class SavePlaylistTask implements Runnable
{
    final SavePlaylistFragment fragment;

    final String path;

    final Activity activity;

    final File file;

    SavePlaylistTask(SavePlaylistFragment savePlaylistFragment,
                     String path, Activity activity, File file)
    {
        this.fragment = savePlaylistFragment;
        this.path = path;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void run()
    {
        try
        {
            AddToPlaylistEvent event = de.greenrobot.event.EventBus.getDefault().getStickyEvent(AddToPlaylistEvent.class);

            ArrayList trackList = event.getPlaylist(fragment.getActivity());

            if (trackList != null)
            {
                // Lowercasing with Locale.US makes the match independent of the device language,
                // so "Mix.M3U8" still selects the m3u branch.
                String extension = StringUtil.getFileExtension(path).toLowerCase(Locale.US);
                // Encoding preference, UTF-8 when unset, used to read the PLS and WPL files before
                // they are rewritten.
                String encoding = PreferenceUtil.getString(activity, "playlist_encoding", "UTF-8");

                switch (extension)
                {
                    case "m3u":
                    case "m3u8":
                    {
                        M3UFile playlist = new M3UFile(file);

                        playlist.saveTracks(activity, trackList);
                        playlist.clear();
                        break;
                    }
                    case "pls":
                    {
                        PLSFile playlistFile = new PLSFile(file);

                        playlistFile.load(encoding);

                        playlistFile.saveTracks(activity, trackList);
                        playlistFile.clear();
                        break;
                    }
                    case "wpl":
                    {
                        // wpl playlists are rewritten as m3u
                        WplPlaylistFile playlist = new WplPlaylistFile(file);

                        playlist.load(encoding);

                        ArrayList existing = playlist.getTracks();

                        playlist.clear();
                        // New tracks go after the ones already in the wpl, so its original order
                        // comes first.
                        existing.addAll(trackList);

                        // The new file's name is this stripped path plus ".m3u", in the same
                        // directory as the wpl.
                        String wplPath = StringUtil.stripExtension(file.getAbsolutePath());

                        File newPlaylistFile = new File(wplPath + ".m3u");
                        M3UFile originalPlaylist = new M3UFile(newPlaylistFile);

                        originalPlaylist.setTracks(existing);
                        originalPlaylist.save(activity);
                        originalPlaylist.clear();

                        // The wpl is deleted only once the m3u is written; a failed write throws
                        // first and keeps it. A failed delete is only logged, leaving both files
                        // in place.
                        if (!file.delete())
                        {
                            Logger.error("SavePlaylistFragment",
                                    String.format("Could not delete %s", file.getAbsolutePath()));
                        }

                        // The ingest registers the new playlist and removes missing tracks, and is
                        // closed before the branch ends.
                        MediaLibraryIngest mediaLibraryIngest = new MediaLibraryIngest(activity);

                        mediaLibraryIngest.addPlaylistFile(path, newPlaylistFile.getName());
                        mediaLibraryIngest.removeMissingTracks();
                        mediaLibraryIngest.close();
                        break;
                    }
                    default:

                        // Unknown extensions return here, before the change notification and
                        // closeAfterSave, so the screen stays open.
                        Logger.error("SavePlaylistFragment", "Only m3u and m3u8 currently supported");
                        return;
                }

                // Notifying this URI lets loaders observing it reload the playlist list.
                activity.getContentResolver().notifyChange(PlaylistLoader.PLAYLIST_REFRESH_URI, null);
            }
            else
            {
                Logger.error("SavePlaylistFragment", "Nothing selected to add to playlist");
            }

            // Also reached when the event yields no tracks, so the screen closes in that case too.
            fragment.closeAfterSave();
        }
        catch (MessageException ex)
        {
            StorageUtil.reportWriteError(fragment.getActivity(), ex);
        }
    }
}
