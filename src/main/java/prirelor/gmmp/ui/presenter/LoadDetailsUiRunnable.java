/*
 * Second, UI-thread step of LoadDetailsRunnable. It starts a lyrics search for the same file,
 * using the activity of that task's presenter.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.LyricsManager;

class LoadDetailsUiRunnable implements Runnable {
    final LoadDetailsRunnable task;

    LoadDetailsUiRunnable(LoadDetailsRunnable loadDetailsRunnable) {
        task = loadDetailsRunnable;
    }

    @Override
    public void run() {
        LyricsManager.getInstance().searchLyricsForFile(task.presenter.getActivity(), task.file, false);
    }
}
