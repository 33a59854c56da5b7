/*
 * Caches a file row's views. The constructor injects them, tags the row with the holder for later
 * reuse, and hooks the overflow button to the shared listener.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.io.File;

class BrowserListAdapter$ViewHolderFile {
    TextView FileName;

    TextView Size;

    TextView Type;

    ImageButton OverflowButton;

    File boundFile;

    public BrowserListAdapter$ViewHolderFile(View view, View.OnClickListener listener) {
        ButterKnife.inject(this, view);
        view.setTag(this);
        OverflowButton.setOnClickListener(listener);
    }
}
