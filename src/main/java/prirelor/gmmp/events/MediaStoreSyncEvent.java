/*
 * Posts a new, empty MediaStoreSyncEvent on the default EventBus to its subscribers.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class MediaStoreSyncEvent
{
	public static void post()
	{
		// Same shape as QueueReloadEvent, but kept as a separate type.
		EventBus.getDefault().post(new MediaStoreSyncEvent());
	}
}
