/*
 * Pairs an index with a boolean flag, posted non-sticky, so only subscribers registered at that
 * moment receive the pair.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class IndexedFlagEvent
{
	private int index;
	private boolean flag;
	
	public IndexedFlagEvent(int index, boolean flag)
	{
		this.index = index;
		this.flag = flag;
	}
	
	public static void post(int index, boolean flag)
	{
		EventBus.getDefault().post(new IndexedFlagEvent(index, flag));
	}

	public boolean getFlag() {
		return flag;
	}

	public int getIndex() {
		return index;
	}

	
}
