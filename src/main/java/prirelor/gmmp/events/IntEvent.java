package prirelor.gmmp.events;

import a.a.a.EventBus;

public class IntEvent
{
	int value;
	
	public IntEvent(int value)
	{
		this.value = value;
	}
	
	public static void post(int value)
	{
		// Posted through EventBus.a().d, while ModeEvent uses f.
		EventBus.a().d(new IntEvent(value));
	}

	public int getValue() {
		return value;
	}
}
