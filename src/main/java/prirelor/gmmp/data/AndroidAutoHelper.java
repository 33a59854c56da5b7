/*
 * Serves the media-browser tree and the play commands for Android Auto clients of MusicService.
 * createRoot hands out a single root id. loadChildren answers that root at once with a fixed pane
 * and passes every other parent id to ChildrenLoader on the task thread. The build methods turn
 * database rows into playable items whose media id is a prefix, a colon and a value. handleCommand
 * reverses this: it splits such an id on colons and queues the matching loader, so any change to
 * an id format must be made on both sides.
 */
package prirelor.gmmp.data;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.data.library.cursor.CursorRow;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class AndroidAutoHelper {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Static Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static MediaBrowserServiceCompat.BrowserRoot createRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Client package, uid and hints are ignored, so every client gets the same root id with no
        // extras. loadChildren recognises the root by this exact string.
        return new MediaBrowserServiceCompat.BrowserRoot("gmmp.browser.root", null);
    }

    /**
     * Either sends the root pane right away or defers the answer. Each path ends in a single
     * sendResult: the first here, the other from ChildrenLoader.
     */
    public static void loadChildren(String internalParentId, MediaBrowserServiceCompat.Result result, MusicService musicService) {
        Logger.debug("AndroidAutoHelper", "onLoadChildren() " + internalParentId);

        // Load the pane
        if ("gmmp.browser.root".equals(internalParentId)) {
            // The first two entries are flagged playable, and their ids are the exact strings
            // handleCommand tests first. The remaining entries are browsable, so their ids come
            // back here as parent ids.
            List<MediaBrowserCompat.MediaItem> pane = new ArrayList<>();

            MediaDescriptionCompat shuffle = new MediaDescriptionCompat.Builder()
                    .setMediaId("gmmp.command.shuffle")
                    .setTitle(musicService.getString(R.string.shuffle))
                    .build();
            pane.add(new MediaBrowserCompat.MediaItem(shuffle, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

            // The shuffle variable is reused for the random-album entry. The first item was
            // already added to the pane, so reassigning the variable does not change it.
            shuffle = new MediaDescriptionCompat.Builder()
                    .setMediaId("gmmp.command.playrandomalbum")
                    .setTitle(musicService.getString(R.string.play_random_album))
                    .build();
            pane.add(new MediaBrowserCompat.MediaItem(shuffle, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));

            MediaDescriptionCompat playlist = new MediaDescriptionCompat.Builder()
                    .setMediaId("gmmp.library.browse.playlist")
                    .setTitle(musicService.getString(R.string.playlists))
                    .build();
            pane.add(new MediaBrowserCompat.MediaItem(playlist, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

            MediaDescriptionCompat topArtist = new MediaDescriptionCompat.Builder()
                    .setMediaId("gmmp.library.browse.top.artists")
                    .setTitle(musicService.getString(R.string.top_artists))
                    .build();
            pane.add(new MediaBrowserCompat.MediaItem(topArtist, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

            MediaDescriptionCompat topAlbum = new MediaDescriptionCompat.Builder()
                    .setMediaId("gmmp.library.browse.top.albums")
                    .setTitle(musicService.getString(R.string.top_albums))
                    .build();
            pane.add(new MediaBrowserCompat.MediaItem(topAlbum, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

            // The full artist, album and genre lists appear only when this preference is true. It
            // defaults to false, which leaves five entries in the pane.
            if (PreferenceUtil.getBoolean(musicService, "lib_allow_android_auto_access", false)) {
                MediaDescriptionCompat artists = new MediaDescriptionCompat.Builder()
                        .setMediaId("gmmp.library.browse.artists")
                        .setTitle(musicService.getString(R.string.artists))
                        .build();
                pane.add(new MediaBrowserCompat.MediaItem(artists, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                MediaDescriptionCompat albums = new MediaDescriptionCompat.Builder()
                        .setMediaId("gmmp.library.browse.albums")
                        .setTitle(musicService.getString(R.string.albums))
                        .build();
                pane.add(new MediaBrowserCompat.MediaItem(albums, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

                MediaDescriptionCompat genres = new MediaDescriptionCompat.Builder()
                        .setMediaId("gmmp.library.browse.genres")
                        .setTitle(musicService.getString(R.string.genres))
                        .build();
                pane.add(new MediaBrowserCompat.MediaItem(genres, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }

            result.sendResult(pane);

        } else {
            // detach must be called before returning so that sendResult can be called later from
            // the task thread. ChildrenLoader makes that call and sends an empty list for any id
            // it does not know.
            result.detach();
            musicService.runOnTaskThread(new ChildrenLoader(internalParentId, musicService, result));
        }
    }

    /**
     * Returns true when the command was recognised: either one of the two fixed commands, or a
     * known prefix whose loader was queued. Any other command returns false. The exact-id commands
     * are checked before the split result is used.
     */
    public static boolean handleCommand(String command, Bundle extras, MusicService musicService) {
        Context context = musicService.getApplicationContext();
        // Splits on every colon, so "gmmp.library.browse.genres:5" gives
        // ["gmmp.library.browse.genres", "5"]. The loaders read only index 1, so any text after a
        // second colon is not used.
        String cmds[] = command.split(":");

        if ("gmmp.command.shuffle".equals(command)) {
            prirelor.gmmp.events.ObjectEvent.post(500);

        } else if ("gmmp.command.playrandomalbum".equals(command)) {
            // Posts the same events 200 and 201 with argument 0 that each loader posts before
            // playing, then posts event 50.
            prirelor.gmmp.events.ObjectEvent.post(200, 0);
            prirelor.gmmp.events.ObjectEvent.post(201, 0);
            prirelor.gmmp.events.ObjectEvent.post(50);

        } else {
            // Run as background job
            Runnable job = null;
            // The prefix picks the loader. Each loader gets the whole split array and reads its
            // value from index 1 only when it runs on the task thread, so parsing errors surface
            // there rather than here.
            if ("gmmp.library.browse.smart".equals(cmds[0])) {
                job = new SmartBrowseLoader(context, cmds, musicService);
            } else if ("gmmp.library.browse.playlist".equals(cmds[0])) {
                job = new PlaylistLoader(musicService, cmds);
            } else if ("gmmp.library.browse.artists".equals(cmds[0])) {
                job = new ArtistSongsLoader(musicService, cmds);
            } else if ("gmmp.library.browse.albums".equals(cmds[0])) {
                job = new AlbumSongsLoader(musicService, cmds);
            } else if ("gmmp.library.browse.genres".equals(cmds[0])) {
                job = new GenreSongsLoader(musicService, cmds);
            }

            if (job != null) {
                musicService.runOnTaskThread(job);
                return true;
            }

            return false;
        }

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Package Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    static List buildSmartItems(List files) {
        // Each smart playlist becomes a playable item titled by its name, with the id
        // "gmmp.library.browse.smart:" followed by the file's absolute path. handleCommand routes
        // that id to SmartBrowseLoader. The list must hold SmartPlaylistFile objects, or the cast
        // in the loop fails.
        List listItems = new ArrayList<>();

        for (SmartPlaylistFile spl : (List<SmartPlaylistFile>) files) {
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, spl.getName())
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.format("%s:%s", "gmmp.library.browse.smart", spl.getFile().getAbsolutePath()))
                    .build();

            listItems.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        return listItems;
    }

    /**
     * Rows with an empty display name or an empty uri are skipped; a missing column also reads as
     * an empty string. Each remaining row becomes a playable item whose id is the playlists
     * prefix, a colon and the uri, which PlaylistLoader reads back from args[1].
     */
    static List buildPlaylistItems(List cursor) {
        List listItems = new ArrayList<>();

        for (CursorRow cr : (List<CursorRow>) cursor) {
            String displayName = (String) cr.getOrDefault("playlist_file_display_name", "");
            String uri = (String) cr.getOrDefault("playlist_file_uri", "");

            if (!"".equals(displayName) && !"".equals(uri)) {
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, displayName)
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.format("%s:%s", "gmmp.library.browse.playlist", uri))
                        .build();

                listItems.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        return listItems;
    }

    /**
     * Only rows without an _id, read as the default -1, are dropped. A row with an id but no
     * artist name still becomes an item, with an empty title. For example, row _id 7 gives the
     * media id "gmmp.library.browse.artists:7", which ArtistSongsLoader parses back to 7.
     */
    static List buildArtistItems(List cursor) {
        List listItems = new ArrayList<>();

        for (CursorRow cr : (List<CursorRow>) cursor) {
            String artist = (String) cr.getOrDefault("artist", "");
            long id = (Long) cr.getOrDefault("_id", -1L);

            if (id != -1) {
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.format("%s:%s", "gmmp.library.browse.artists", id))
                        .build();

                listItems.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        return listItems;
    }

    /**
     * Works like the artist builder but also adds the artist as subtitle. Row _id 12 yields
     * "gmmp.library.browse.albums:12", which is handled by AlbumSongsLoader.
     */
    static List buildAlbumItems(List cursor) {
        List listItems = new ArrayList<>();

        for (CursorRow cr : (List<CursorRow>) cursor) {
            String album = (String) cr.getOrDefault("album", "");
            String artist = (String) cr.getOrDefault("artist", "");
            long id = (Long) cr.getOrDefault("_id", -1L);

            if (id != -1) {
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, album)
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.format("%s:%s", "gmmp.library.browse.albums", id))
                        .build();

                listItems.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        return listItems;
    }

    /**
     * Genre rows follow the same rule: a row is skipped only when _id is missing, and each item's
     * id is "gmmp.library.browse.genres:<id>", which is handled by GenreSongsLoader.
     */
    static List buildGenreItems(List cursor) {
        List listItems = new ArrayList<>();

        for (CursorRow cr : (List<CursorRow>) cursor) {
            String genre = (String) cr.getOrDefault("genre", "");
            long id = (Long) cr.getOrDefault("_id", -1L);

            if (id != -1) {
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, genre)
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.format("%s:%s", "gmmp.library.browse.genres", id))
                        .build();

                listItems.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        return listItems;
    }
}
