/*
 * Copies the app database file gml.db to the gmmp folder on external storage, then opens a send
 * intent with the copy attached. It logs copy and close errors under the "Prefs" tag and sends
 * nothing when the copy fails.
 */
package prirelor.gmmp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import prirelor.gmmp.util.Logger;

class DatabaseExportTask implements Runnable {
    final PrefsFragment fragment;

    DatabaseExportTask(PrefsFragment prefsFragment) {
        this.fragment = prefsFragment;
    }

    @Override
    public void run() {
        FileChannel src;
        FileChannel dst;

        // getDatabasePath only builds the path, so a missing database makes the FileInputStream
        // below throw, and the catch then skips the share step.
        File currentDB = this.fragment.getActivity().getDatabasePath("gmml.db");
        // Any earlier export at this path is overwritten. The gmmp folder is created when missing.
        File backupDB = new File(Environment.getExternalStorageDirectory().getPath() + "/gmmp/gmml.db");
        backupDB.getParentFile().mkdirs();

        src = null;
        dst = null;

        boolean filesCopied = false;

        try {
            src = new FileInputStream(currentDB).getChannel();
            dst = new FileOutputStream(backupDB).getChannel();
            // The copy runs from position 0 up to the current source size in one transferFrom
            // call, and filesCopied is only set once that call returns without an exception.
            dst.transferFrom(src, 0, src.size());
            filesCopied = true;
        } catch (Exception e) {
            Logger.logError("Prefs", e);
        } finally {
            // Both channels are closed here even after a failed copy. A close error is only logged
            // and does not clear filesCopied, so the share can still go ahead.
            try {
                if (src != null) {
                    src.close();
                }

                if (dst != null) {
                    dst.close();
                }
            } catch (Exception e) {
                Logger.logError("Prefs", e);
            }
        }

        if (filesCopied) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"debug@example.com"});
            intent.putExtra("android.intent.extra.SUBJECT", "Debug: Tunebox Database");
            intent.putExtra("android.intent.extra.TEXT", "[Please describe the issue you are having with Tunebox, otherwise the database is not useful]");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(backupDB));
            // The intent is started directly, without a chooser.
            this.fragment.startActivity(intent);
        }
    }
}
