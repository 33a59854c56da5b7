/*
 * Keeps the current track as a sticky event; get reads it without subscribing.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.data.track.TrackItem;

public class SongEvent
{
	private TrackItem song;
	
	public SongEvent(TrackItem song)
	{
		this.song = song;
	}

	public TrackItem getSong() {
		return song;
	}
	
	/**
	 * Returns null both when no SongEvent was posted and when one was posted with a null song.
	 */
	public static TrackItem get()
	{
		SongEvent e = EventBus.getDefault().getStickyEvent(SongEvent.class);
		if (e != null)
			return e.getSong();
		
		return null;
	}

	public static void post(TrackItem song)
	{
		EventBus.getDefault().postSticky(new SongEvent(song));
	}
}
