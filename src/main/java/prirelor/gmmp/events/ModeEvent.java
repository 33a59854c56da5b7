/*
 * Keeps the current mode as a sticky event that any code can query without subscribing.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class ModeEvent
{
	private int mode;
	
	public ModeEvent(int mode)
	{
		this.mode = mode;
	}
	
	public static int currentMode()
	{
		// Returns 0 while no ModeEvent has been posted.
		ModeEvent e = EventBus.getDefault().getStickyEvent(ModeEvent.class);
		if (e != null)
			return e.getMode();
		else
			return 0;
	}

	public int getMode() {
		return mode;
	}
	
	public static void post(int mode)
	{
		EventBus.getDefault().postSticky(new ModeEvent(mode));
	}
}
