/*
 * OK-button listener for MetadataDialogFragment. It reads the edited line from the dialog's custom
 * view and passes that text, with the slot index it was built with, to NamedIndexEvent.post.
 */
package prirelor.gmmp.fragments.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.NamedIndexEvent;

class SaveMetadataListener implements DialogInterface.OnClickListener {
    final MetadataDialogFragment fragment;
    final View view;
    final int slotIndex;

    SaveMetadataListener(MetadataDialogFragment metadataDialogFragment, View customView, int slotIndex) {
        fragment = metadataDialogFragment;
        view = customView;
        this.slotIndex = slotIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText lineText = ButterKnife.findById(view, R.id.metadata_line_text);

        String text = lineText.getText().toString();

        // The text is posted exactly as typed, with no check, even when it is empty. The dialog is
        // dismissed only after the post call returns.
        NamedIndexEvent.post(slotIndex, text);

        dialog.dismiss();
    }
}
