/*
 * Runnable posted to the UI thread by StorageUtil.reportWriteError. It treats the exception's
 * detail as a file path, shows the SD-card warning when that path lacks write access, and only
 * logs the failure when access exists.
 */
package prirelor.gmmp.util;

import android.app.Activity;

import prirelor.gmmp.errors.MessageException;

import java.io.File;

final class ReportWriteFailure implements Runnable {

    final Activity activity;
    final MessageException e;

    ReportWriteFailure(Activity activity, MessageException e) {
        this.activity = activity;
        this.e = e;
    }

    @Override
    public void run() {
        if (activity != null) {
            if (!StorageUtil.hasWriteAccess(activity, new File(e.getDetail()))) {
                StorageUtil.showSdcardWarning(activity);
            } else {
                Logger.logWithException("StorageUtil", String.format("Cannot modify file: %s", e.getDetail()), e);
            }
        }
    }

}
