/*
 * Second, UI-thread step of ItemCheckRunnable. It starts a lyrics search for the same track id,
 * reading both the activity and the id from that task.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

class ItemUpdateRunnable implements Runnable {
    final ItemCheckRunnable task;

    ItemUpdateRunnable(ItemCheckRunnable itemCheckRunnable) {
        task = itemCheckRunnable;
    }

    @Override
    public void run() {
        LyricsManager.getInstance().searchLyricsForTrack(task.presenter.getActivity(), task.trackId, false);
    }
}
