/*
 * Posts the same static instance non-sticky each time instead of allocating a new event.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * Posts one shared instance
 */
public class SharedEvent
{
	private static SharedEvent shared = new SharedEvent();
	
	public static void post()
	{
		EventBus.getDefault().post(shared);
	}


}
