/*
 * A plain holder with public fields and no logic. All three fields start null, so a reader tells
 * the two kinds of result apart by which fields are set.
 */
package prirelor.gmmp.loaders;

import android.database.Cursor;

import prirelor.gmmp.adapters.a.CursorIndexer;
import prirelor.gmmp.data.playlist.Playlist;

/**
 * Without a file: cursor over all registered playlist files and its indexer. With a file: the
 * loaded playlist. Unused fields stay null.
 */
public class PlaylistLoadResult {
    public Cursor cursor;
    public CursorIndexer indexer;
    public Playlist playlist;
}
