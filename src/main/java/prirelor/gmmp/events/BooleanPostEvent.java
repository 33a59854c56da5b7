package prirelor.gmmp.events;

import a.a.a.EventBus;

public class BooleanPostEvent
{
	private boolean flag;
	
	public BooleanPostEvent(boolean flag)
	{
		this.flag = flag;
	}
	
	/**
	 * Posted through EventBus.a().d, while BooleanStateEvent uses f.
	 */
	public static void post(boolean flag)
	{
		EventBus.a().d(new BooleanPostEvent(flag));
	}
}
