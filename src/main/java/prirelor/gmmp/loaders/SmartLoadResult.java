/*
 * Plain holder for one smart-list load: either a list of smart playlists, or one parsed playlist
 * with its library cursor.
 */
package prirelor.gmmp.loaders;

import prirelor.gmmp.data.cursor.CursorHolder;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;

import java.util.ArrayList;

public class SmartLoadResult {
    public SmartPlaylistFile playlist;
    public CursorHolder cursor;
    public ArrayList list;

    public SmartLoadResult() {

    }
}
