/*
 * Deletes the queue row at one position and moves every later row down by one inside a single
 * transaction, so positions stay contiguous. Unlike the add tasks it posts no queue notification.
 */
package prirelor.gmmp.data.playlist2;

import android.database.sqlite.SQLiteDatabase;

import prirelor.gmmp.util.Logger;

class RemoveIndexTask implements Runnable
{
    final GmmlPlaylistStorage playlist;
    final int position;

    RemoveIndexTask(GmmlPlaylistStorage parentPlaylistStorage, int removingPosition)
    {
        playlist = parentPlaylistStorage;
        position = removingPosition;

        return;
    }

    @Override
    public void run()
    {
        Logger.debug("GMMLPlaylistStorage", "removeIndex()");
        SQLiteDatabase db = playlist.getWritableDatabase();

        db.beginTransaction();

        try
        {
            // The delete must come first: removing 2 from positions 0 to 4 deletes row 2, then the
            // shift turns 3 and 4 into 2 and 3; shifting first would move row 3 to 2 and delete it
            // too.
            db.delete("playlist_table", "playlist_position=" + position, null);
            playlist.shiftPositions(false, 1, position);

            db.setTransactionSuccessful();
        }
        catch (Exception exception)
        {
            Logger.exception("GMMLPlaylistStorage", "store to db error", exception);
        }
        finally
        {
            db.endTransaction();
        }
    }
}
