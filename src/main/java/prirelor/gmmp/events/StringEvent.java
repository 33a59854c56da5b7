package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class StringEvent
{
	private String text;
	
	public StringEvent(String text)
	{
		this.text = text;
	}

	public static void post(String text)
	{
		// Posted through EventBus.getDefault().post; a null text is passed on unchecked.
		EventBus.getDefault().post(new StringEvent(text));
	}
}
