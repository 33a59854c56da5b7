package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.data.track.TrackItem;

import java.util.Hashtable;

/**
 * An eventbus holder for a hash table of tracks keyed by their URI
 */
public class SongTableEvent
{
	private Hashtable songs;
	
	public SongTableEvent(Hashtable songs)
	{
		this.songs = songs;
	}
	
	public Hashtable getSongs()
	{
		return songs;
	}
	
	public static void post(TrackItem track)
	{
		// Keyed by the track's URI string; Hashtable rejects null keys and values, so a null track
		// or URI throws NullPointerException.
		Hashtable songs = new Hashtable();
		songs.put(track.getUri().toString(), track);
		EventBus.getDefault().postSticky(new SongTableEvent(songs));
	}
	
	public static void post(Hashtable songs)
	{
		// The given table is stored as passed, not copied.
		EventBus.getDefault().postSticky(new SongTableEvent(songs));

	}
}
