/*
 * Pairs an index with a name, posted non-sticky. Both the constructor and post take the index
 * first, then the name.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class NamedIndexEvent
{
	private String name;
	private int index;

	public NamedIndexEvent(int index, String name)
	{
		this.name = name;
		this.index = index;
	}
	
	public static void post(int index, String name)
	{
		EventBus.getDefault().post(new NamedIndexEvent(index, name));
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	
}
