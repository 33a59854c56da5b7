package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class IntEvent
{
	int value;
	
	public IntEvent(int value)
	{
		this.value = value;
	}
	
	public static void post(int value)
	{
		// Posted through EventBus.getDefault().post, while ModeEvent uses postSticky.
		EventBus.getDefault().post(new IntEvent(value));
	}

	public int getValue() {
		return value;
	}
}
