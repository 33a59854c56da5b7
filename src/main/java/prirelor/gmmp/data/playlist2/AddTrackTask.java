/*
 * Resolves one track to its song_id in the tracks table, waiting and retrying while it is not
 * found, then inserts it into playlist_table at the requested position inside a transaction.
 * Existing rows at or after that position are shifted up by one first so the new row gets a free
 * slot. After the transaction ends, committed or not, a queue notification is posted; an
 * unresolved or null track is only logged.
 */
package prirelor.gmmp.data.playlist2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.QueueNotifier;
import prirelor.gmmp.util.Logger;

class AddTrackTask implements Runnable
{
    final GmmlPlaylistStorage playlist;
    final TrackItem track;
    final int position;

    AddTrackTask(GmmlPlaylistStorage parentPlaylistStorage, TrackItem addingTrack, int atPosition)
    {
        playlist = parentPlaylistStorage;
        track = addingTrack;
        position = atPosition;

        return;
    }

    @Override
    public void run()
    {
        // populateTrackInfo returns -1 for a null track or one not found by path, and returns the
        // track's stored position directly when that is not -1.
        long track_id = playlist.populateTrackInfo(track);
        int i = 0;

        // retrying up to two more times if the track is not found yet
        while (track_id == -1 && i++ < 2)
        {
            try
            {
                // A 500 ms pause between attempts gives at most three lookups and about one second
                // of waiting; an interrupt is only logged and the next attempt runs at once.
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                Logger.error("GMMLPlaylistStorage", e.getMessage());
            }

            track_id = playlist.populateTrackInfo(track);
        }

        if (track_id != -1)
        {
            SQLiteDatabase db = playlist.getWritableDatabase();

            try
            {
                // If the shift or insert throws, setTransactionSuccessful is skipped and
                // endTransaction rolls back this transaction.
                db.beginTransaction();

                // Example: adding at 3 moves existing positions 3 and 4 to 4 and 5, leaving 3 free
                // for the insert.
                playlist.shiftPositions(true, 1, position);

                ContentValues values = new ContentValues();
                values.put("playlist_position", position);
                values.put("playlist_track_id", track_id);

                db.insert("playlist_table", null, values);
                db.setTransactionSuccessful();
            }
            catch (Exception exception)
            {
                Logger.exception("GMMLPlaylistStorage", "insert(): store to db error", exception);
            }
            finally
            {
                db.endTransaction();
            }

            // This sits after the finally block, so it runs even when the write failed.
            QueueNotifier.post();

        }
        else
        {
            if (track != null)
            {
                Logger.error("GMMLPlaylistStorage", "Unable to add " + track.toString() + " to queue.");
            }
            else
            {
                Logger.error("GMMLPlaylistStorage", "Trying to add null to the queue.  Ignoring");
            }
        }
    }
}
