/*
 * Reacts to a failed tag write: the exception's detail is treated as a file path, and the SD card
 * warning is shown when that file lacks write access, otherwise the error is logged with the path.
 */
package prirelor.gmmp.activities;

import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StorageUtil;

import java.io.File;

class TagWriteErrorTask implements Runnable {

    final TagEditorActivity activity;
    final DetailException e;

    TagWriteErrorTask(TagEditorActivity activity, DetailException e){
        this.activity = activity;
        this.e = e;
    }

    @Override
    public void run() {
        if (!StorageUtil.hasWriteAccess(activity, new File(e.getDetail()))) {
            StorageUtil.showSdcardWarning(activity);
        } else {
            Logger.logError("TagEditorActivity", String.format("Error writing tags for %s", e.getDetail()), e);
        }
    }
}
