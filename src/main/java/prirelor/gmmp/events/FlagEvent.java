package prirelor.gmmp.events;

import a.a.a.EventBus;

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
		// Posted through EventBus.a().f with the flag as given.
		EventBus.a().f(new FlagEvent(flag));
	}
}
