/*
 * Holds one boolean state posted sticky; each post replaces the stored BooleanStateEvent, so late
 * subscribers see only the newest flag.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class BooleanStateEvent
{
	private boolean flag;
	
	public BooleanStateEvent(boolean flag)
	{
		this.flag = flag;
	}
	
	public static void post(boolean flag)
	{
		// Posted through EventBus.getDefault().postSticky, while BooleanPostEvent uses post.
		EventBus.getDefault().postSticky(new BooleanStateEvent(flag));
	}

	public boolean getFlag() {
		return flag;
	}
}
