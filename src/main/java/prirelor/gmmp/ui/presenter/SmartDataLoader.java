/*
 * Deletes the given smart playlist file, then refreshes the smart presenter's fragment on the UI
 * thread through SmartUiRefresh.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.data.playlist.SmartPlaylistFile;

class SmartDataLoader implements Runnable {
    final SmartPresenter presenter;
    final SmartPlaylistFile source;

    SmartDataLoader(SmartPresenter presenter, SmartPlaylistFile source) {
        this.presenter = presenter;
        this.source = source;
    }

    @Override
    public void run() {
        this.source.delete();
        this.presenter.getActivity().runOnUiThread(new SmartUiRefresh(this));
    }
}
