/*
 * Caches a folder row's views. The constructor injects them, stores the holder as the row's tag so
 * a recycled row can be recognised, and hooks the overflow button to the shared listener.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.io.File;

class BrowserListAdapter$ViewHolderFolder {
    TextView FolderName;

    TextView FileText;

    TextView FolderText;

    ImageButton OverflowButton;

    File boundFolder;

    public BrowserListAdapter$ViewHolderFolder(View view, View.OnClickListener listener) {
        ButterKnife.inject(this, view);
        view.setTag(this);
        OverflowButton.setOnClickListener(listener);
    }
}
