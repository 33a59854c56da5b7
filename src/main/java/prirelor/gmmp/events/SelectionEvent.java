/*
 * Holds a selection index that currentSelection reads from the sticky ProgressEvent-style slot for
 * this class.
 */
package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class SelectionEvent
{
	private int selection;
	
	public SelectionEvent(int selection)
	{
		this.selection = selection;
	}
	
	public static int currentSelection()
	{
		// Returns 0 while no SelectionEvent is stored.
		SelectionEvent e = EventBus.getDefault().getStickyEvent(SelectionEvent.class);
		if (e != null)
			return e.getSelection();
		return 0;
	}

	public int getSelection() {
		return selection;
	}

	/**
	 * Called on the stored sticky instance, it changes what currentSelection returns without a new
	 * post.
	 */
	public void setSelection(int selection) {
		this.selection = selection;
	}
		
}
