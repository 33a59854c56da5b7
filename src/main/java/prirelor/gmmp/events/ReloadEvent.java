/*
 * Posts a new, data-free instance non-sticky on each call.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class ReloadEvent
{
	public static void post()
	{
		EventBus.getDefault().post(new ReloadEvent());
	}
}
