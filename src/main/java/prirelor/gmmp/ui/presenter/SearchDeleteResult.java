/*
 * The errorMessage given at construction picks the branch. Null refreshes the presenter's results;
 * any other value is shown as a short toast over the presenter's activity.
 */
package prirelor.gmmp.ui.presenter;

import android.widget.Toast;

/**
 * On the UI thread after a search delete: runs the search again, or shows the failure message.
 */
class SearchDeleteResult implements Runnable {
    final SearchPresenter presenter;
    final String errorMessage;

    SearchDeleteResult(SearchPresenter presenter, String errorMessage) {
        this.presenter = presenter;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // SearchDeleteRunnable passes null only after a successful delete.
        if (errorMessage == null) {
            presenter.refreshResults();
        } else {
            Toast.makeText(presenter.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
