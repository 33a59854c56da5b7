package prirelor.gmmp.events;

import a.a.a.EventBus;
import prirelor.gmmp.data.track.TrackItem;

public class SongSelectedEvent
{
	private TrackItem song;
	
	public SongSelectedEvent(TrackItem song)
	{
		this.song = song;
	}
	
	/**
	 * The song is stored unchecked and posted through EventBus.a().f.
	 */
	public static void post(TrackItem song)
	{
		EventBus.a().f(new SongSelectedEvent(song));
	}
}
