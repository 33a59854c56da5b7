package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

public class ShuffleEvent
{
	private boolean shuffle;

	public ShuffleEvent(boolean shuffleOn)
	{
		shuffle = shuffleOn;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	/**
	 * Returns EventBus.getDefault().getStickyEvent's result for this class as is, with no null fallback.
	 */
	public static ShuffleEvent get() {
		return EventBus.getDefault().getStickyEvent(ShuffleEvent.class);
	}
}
