package prirelor.gmmp.events;

import a.a.a.EventBus;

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
	 * Returns EventBus.a().a's result for this class as is, with no null fallback.
	 */
	public static ShuffleEvent get() {
		return EventBus.a().a(ShuffleEvent.class);
	}
}
