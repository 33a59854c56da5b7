/*
 * Stores a creation time in a sticky event: post records now, clear removes the stored event, and
 * elapsedTime reads it back.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * Holds the time in milliseconds at which the event was created
 */
public class StartTimeEvent
{
	long startTime;
	
	public StartTimeEvent()
	{
		// Current time in epoch milliseconds, taken once at construction.
		startTime = Calendar.getInstance().getTimeInMillis();
	}
	
	public static void post(){
		EventBus.getDefault().postSticky(new StartTimeEvent());
	}
	
	public static void clear(){
		// Removing the event itself makes elapsedTime fall back to 0.
		StartTimeEvent e = EventBus.getDefault().getStickyEvent(StartTimeEvent.class);
		if (e != null)
			EventBus.getDefault().removeStickyEvent(e);
	}
	
	/**
	 * Returns the stored creation time itself in epoch milliseconds, or 0 when none is stored.
	 */
	public static long elapsedTime(){
		long time = 0;
		StartTimeEvent s = EventBus.getDefault().getStickyEvent(StartTimeEvent.class);
		if (s != null){
			time = s.getStartTime();
		}

		return time;
	}
	
	long getStartTime(){
		return startTime;
	}
}
