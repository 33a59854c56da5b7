/*
 * Batch form of adding tracks to the queue: each list element is cast to TrackItem and resolved
 * with the same wait-and-retry lookup, and unresolved tracks are logged and dropped. The resolved
 * ids are then written as consecutive positions from the requested one, after one shift that opens
 * a gap of that size, all in a single transaction. A queue notification is posted only when at
 * least one track resolved.
 */
package prirelor.gmmp.data.playlist2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.QueueNotifier;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;

class AddTracksTask implements Runnable
{
    final GmmlPlaylistStorage playlist;
    /**
     * Raw list; every element must be a TrackItem, because the cast in run is outside any try
     * block.
     */
    final ArrayList tracks;
    final int position;

    AddTracksTask(GmmlPlaylistStorage parentPlaylistStorage, ArrayList addingTracks, int atPosition)
    {
        playlist = parentPlaylistStorage;
        tracks = addingTracks;
        position = atPosition;

        return;
    }

    @Override
    public void run()
    {
        int addingTracksSize = tracks.size();

        // An empty list returns before any lookup, write or notification.
        if(addingTracksSize == 0)
        {
            // nothing to add
            return;
        }

        ArrayList<Long> tracks2 = new ArrayList<Long>();

        for(Object object : tracks)
        {
            TrackItem track = (TrackItem) object;
            long track_id = playlist.populateTrackInfo(track);
            int i = 0;

            // retrying up to two more times if the track is not found yet
            while (track_id == -1 && i++ < 2)
            {
                try
                {
                    // Each missing track costs up to about one second, so n missing tracks delay
                    // the write by about n seconds.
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
                // tracks2 keeps the input order of the tracks that resolved, which is the order
                // they are inserted in.
                tracks2.add(track_id);
            }
            else
            {
                Logger.error("GMMLPlaylistStorage", "Unable to add " + track.toString() + " to queue.");
            }
        }

        if(tracks2.size() > 0)
        {
            SQLiteDatabase db = playlist.getWritableDatabase();

            try
            {
                db.beginTransaction();

                // index starts at position and grows by one per insert; with position 2 and three
                // ids they land at 2, 3 and 4, filling the gap the shift opened.
                int index = position;
                // Entries at or after position are moved by the number of resolved tracks. For
                // example, 3 tracks added at 2 move position 2 to 5.
                playlist.shiftPositions(true, tracks2.size(), position);

                for (Long id : tracks2)
                {
                    ContentValues values = new ContentValues();
                    values.put("playlist_position", index);
                    values.put("playlist_track_id", id);

                    db.insert("playlist_table", null, values);

                    index++;
                }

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

            // Posted once for the whole batch, even if the transaction rolled back.
            QueueNotifier.post();
        }
    }
}
