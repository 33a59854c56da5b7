/*
 * Posts a new, field-less QueueReloadEvent on the default EventBus to its subscribers.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class QueueReloadEvent
{
	public static void post()
	{
		// No fields; the type itself is the message.
		EventBus.getDefault().post(new QueueReloadEvent());
	}
}
