/*
 * Caches a folder-select row's views. The constructor injects them, tags the row with the holder,
 * and routes checkbox changes to the adapter's listener.
 */
package prirelor.gmmp.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

class FolderSelectAdapter$ViewHolder {
    ImageView Icon;

    TextView FolderName;

    CheckBox SelectedBox;

    public FolderSelectAdapter$ViewHolder(View view, CompoundButton.OnCheckedChangeListener listener) {
        ButterKnife.inject(this, view);
        view.setTag(this);
        SelectedBox.setOnCheckedChangeListener(listener);
    }
}
