/*
 * Dialog click handler that asks FileScanService to delete everything by starting it with the
 * delete_all action. It uses the button index, which it receives, for nothing.
 */
package prirelor.gmmp.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import prirelor.gmmp.data.scanner.FileScanService;

class DeleteAllDatabaseListener implements DialogInterface.OnClickListener {
    final PrefsFragment fragment;

    DeleteAllDatabaseListener(PrefsFragment prefsFragment) {
        this.fragment = prefsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The intent is built on the application context, but the service is started through the
        // fragment's activity.
        Context context = this.fragment.getActivity().getApplicationContext();
        Intent serviceIntent = new Intent(context, FileScanService.class);
        serviceIntent.setAction("prirelor.gmmp.filescanservice.delete_all");
        FileScanService.start(this.fragment.getActivity(), serviceIntent);
    }
}
