/*
 * Deletes every row of playlist_table in one call, with no transaction and no queue notification.
 */
package prirelor.gmmp.data.playlist2;

import android.database.sqlite.SQLiteDatabase;

class ClearPlaylistTask implements Runnable
{
    final GmmlPlaylistStorage playlist;

    ClearPlaylistTask(GmmlPlaylistStorage parentPlaylistStorage)
    {
        playlist = parentPlaylistStorage;

        return;
    }

    @Override
    public void run()
    {
        SQLiteDatabase db = playlist.getWritableDatabase();
        db.delete("playlist_table", null, null);
    }
}
