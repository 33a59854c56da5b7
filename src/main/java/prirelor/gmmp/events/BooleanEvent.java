package prirelor.gmmp.events;

import a.a.a.EventBus;

public class BooleanEvent
{
	private boolean flag;
	
	public BooleanEvent(boolean flag)
	{
		this.flag = flag;
	}
	
	public static void post(boolean flag)
	{
		// Posted through EventBus.a().f, while BooleanPostEvent uses d.
		EventBus.a().f(new BooleanEvent(flag));
	}

	public boolean getFlag() {
		return flag;
	}
}
