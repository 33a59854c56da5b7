package prirelor.gmmp.events;

import a.a.a.EventBus;

public class SimpleEvent2
{
	public static void post()
	{
		// Same shape as SimpleEvent, but kept as a separate type.
		EventBus.a().d(new SimpleEvent2());
	}
}
