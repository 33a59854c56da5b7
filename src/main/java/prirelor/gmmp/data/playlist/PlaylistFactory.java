/*
 * Chooses a Playlist implementation from a file's extension and passes on the user's scan folders
 * so that entries can be located. Unknown extensions yield null.
 */
package prirelor.gmmp.data.playlist;

import android.content.Context;

import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.Locale;

public class PlaylistFactory {
    public static Playlist create(Context context, File playlistFile) {
        // 255 matches no case below, so any unlisted extension falls through to the default and
        // yields null.
        char c = 255;
        // The preference is a '|'-separated folder list that defaults to the storage music path
        // pattern.
        String scanFoldersString = PreferenceUtil.getString(context, "file_scan_folders_string", StorageUtil.getMusicPathPattern(context));
        String[] scanFolders = null;
        if (!"".equals(scanFoldersString)) {
            // The bracket makes '|' a literal in the regex, so "/a|/b" splits into "/a" and "/b";
            // an empty setting leaves scanFolders null.
            scanFolders = scanFoldersString.split("[|]");
        }
        // The extension is lower-cased, so "M3U" and "m3u" both match.
        switch (StringUtil.getFileExtension(playlistFile.getName()).toLowerCase(Locale.US)) {
            case "m3u":
                c = 0;
                break;
            case "m3u8":
                c = 1;
                break;
            case "pls":
                c = 2;
                break;
            case "wpl":
                c = 3;
                break;
        }
        switch (c) {
            case 0:
            // m3u and m3u8 share the M3U parser; the encoding passed to load decides how the file
            // is read.
            case 1:
                return new M3UFile(playlistFile, scanFolders);
            case 2:
                return new PLSFile(playlistFile, scanFolders);
            case 3:
                return new WplPlaylistFile(playlistFile, scanFolders);
            default:
                return null;
        }
    }
}
