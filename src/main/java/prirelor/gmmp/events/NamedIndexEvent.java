package prirelor.gmmp.events;

import a.a.a.EventBus;

public class NamedIndexEvent
{
	private String name;
	private int index;

	/**
	 * Index comes first, then name, in both the constructor and post.
	 */
	public NamedIndexEvent(int index, String name)
	{
		this.name = name;
		this.index = index;
	}
	
	public static void post(int index, String name)
	{
		EventBus.a().d(new NamedIndexEvent(index, name));
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	
}
