/*
 * Holds one boolean posted non-sticky; only subscribers registered at post time receive it, and
 * the bus keeps nothing.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class BooleanPostEvent
{
	private boolean flag;
	
	public BooleanPostEvent(boolean flag)
	{
		this.flag = flag;
	}
	
	/**
	 * Posted through EventBus.getDefault().post, while BooleanStateEvent uses postSticky.
	 */
	public static void post(boolean flag)
	{
		EventBus.getDefault().post(new BooleanPostEvent(flag));
	}
}
