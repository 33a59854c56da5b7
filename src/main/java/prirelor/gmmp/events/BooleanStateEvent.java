package prirelor.gmmp.events;

import a.a.a.EventBus;

public class BooleanStateEvent
{
	private boolean flag;
	
	public BooleanStateEvent(boolean flag)
	{
		this.flag = flag;
	}
	
	public static void post(boolean flag)
	{
		// Posted through EventBus.a().f, while BooleanPostEvent uses d.
		EventBus.a().f(new BooleanStateEvent(flag));
	}

	public boolean getFlag() {
		return flag;
	}
}
