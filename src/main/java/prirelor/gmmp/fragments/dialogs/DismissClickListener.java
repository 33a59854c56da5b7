/*
 * Dialog button listener that only dismisses the dialog it was clicked in; HtmlDialogFragment
 * attaches it to its OK button.
 */
package prirelor.gmmp.fragments.dialogs;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final HtmlDialogFragment fragment;

    DismissClickListener(HtmlDialogFragment htmlDialogFragment) {
        fragment = htmlDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
