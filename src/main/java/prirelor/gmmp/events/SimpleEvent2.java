package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class SimpleEvent2
{
	public static void post()
	{
		// Same shape as SimpleEvent, but kept as a separate type.
		EventBus.getDefault().post(new SimpleEvent2());
	}
}
