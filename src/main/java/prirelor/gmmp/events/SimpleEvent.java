package prirelor.gmmp.events;

import a.a.a.EventBus;

public class SimpleEvent
{
	public static void post()
	{
		// No fields; the type itself is the message.
		EventBus.a().d(new SimpleEvent());
	}
}
