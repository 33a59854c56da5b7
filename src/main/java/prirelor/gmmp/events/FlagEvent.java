package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Creates an Eventbus flag
 */
public class FlagEvent
{
	private boolean flag;
	
	public FlagEvent(boolean flag)
	{
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}
	
	public static void post(boolean flag)
	{
		// Posted through EventBus.getDefault().postSticky with the flag as given.
		EventBus.getDefault().postSticky(new FlagEvent(flag));
	}
}
