/*
 * Receives a file chosen for deletion and, when the music service is bound, runs a DeleteFileTask
 * for it inside a progress dialog showing the deleting message.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.util.FileDeleteCallback;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.io.File;

class DeleteFileCallback implements FileDeleteCallback {
    final NowPlayingFragment fragment;

    DeleteFileCallback(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override
    public void deleteFile(File file) {
        MusicService service = this.fragment.serviceHolder.getService();
        // Without a service there is nothing to delete with, so the request is dropped silently.
        if (service != null) {
            ProgressTaskDialog progressTaskDialog = new ProgressTaskDialog(this.fragment.getActivity(), new DeleteFileTask(this, file, service));
            progressTaskDialog.setMessage(this.fragment.getString(R.string.deleting));
            progressTaskDialog.startTask();
        }
    }
}
