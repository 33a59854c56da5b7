package prirelor.gmmp.events;

import a.a.a.EventBus;

public class StringEvent
{
	private String text;
	
	public StringEvent(String text)
	{
		this.text = text;
	}

	public static void post(String text)
	{
		// Posted through EventBus.a().d; a null text is passed on unchecked.
		EventBus.a().d(new StringEvent(text));
	}
}
