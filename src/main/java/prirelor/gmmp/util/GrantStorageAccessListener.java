/*
 * Positive-button handler for the storage warning that opens the system folder picker for the
 * owner's activity through StorageUtil.requestTreeAccess.
 */
package prirelor.gmmp.util;

import android.content.DialogInterface;

class GrantStorageAccessListener implements DialogInterface.OnClickListener {

    final ShowStorageWarning owner;

    GrantStorageAccessListener(ShowStorageWarning owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StorageUtil.requestTreeAccess(owner.activity);
    }

}
