/*
 * Holds one boolean posted sticky, so its latest value stays on the bus for subscribers that
 * register afterwards.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class BooleanEvent
{
	private boolean flag;
	
	public BooleanEvent(boolean flag)
	{
		this.flag = flag;
	}
	
	public static void post(boolean flag)
	{
		// Posted through EventBus.getDefault().postSticky, while BooleanPostEvent uses post.
		EventBus.getDefault().postSticky(new BooleanEvent(flag));
	}

	public boolean getFlag() {
		return flag;
	}
}
