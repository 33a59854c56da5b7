/*
 * Serves as the file-delete callback for the browser. Each requested file is wrapped in a
 * BrowserDeleteRunnable and run under a progress dialog showing the deleting message in the
 * browser presenter's activity.
 */
package prirelor.gmmp.ui.presenter;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;

class FileDeleteCallback implements prirelor.gmmp.util.FileDeleteCallback {
    final BrowserPresenter host;

    FileDeleteCallback(BrowserPresenter browserPresenter) {
        host = browserPresenter;
    }

    @Override
    public void deleteFile(File file) {
        // The callback passes itself, so the runnable can reach the host presenter through it.
        BrowserDeleteRunnable deleteTask = new BrowserDeleteRunnable(this, file);
        ProgressTaskDialog progressDialog = new ProgressTaskDialog(host.getActivity(), deleteTask);
        progressDialog.setMessage(host.getActivity().getString(R.string.deleting));
        progressDialog.startTask();
    }
}
