package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.data.track.TrackItem;

public class SongSelectedEvent
{
	private TrackItem song;
	
	public SongSelectedEvent(TrackItem song)
	{
		this.song = song;
	}
	
	/**
	 * The song is stored unchecked and posted through EventBus.getDefault().postSticky.
	 */
	public static void post(TrackItem song)
	{
		EventBus.getDefault().postSticky(new SongSelectedEvent(song));
	}
}
