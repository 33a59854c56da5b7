package prirelor.gmmp.events;

import a.a.a.EventBus;

public class ReloadEvent
{
	public static void post()
	{
		// A new field-less instance is posted each time.
		EventBus.a().d(new ReloadEvent());
	}
}
