/*
 * Lists folders with checkboxes for choosing paths; position 0 is always a back row, and the rest
 * are Files. Checking or unchecking a box adds or removes the folder's absolute path in the set
 * passed in, which the adapter edits in place, and retints the folder icon. Tints are fixed at
 * construction: if any selected path is a strict prefix of the first folder's path, unselected
 * folders get the highlight tint as well.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FolderSelectAdapter extends ArrayAdapter implements CompoundButton.OnCheckedChangeListener {

    /**
     * Absolute path strings of checked folders; this is the caller's own set, so changes are
     * visible outside the adapter.
     */
    private HashSet selectedPaths;
    private int selectedTint;
    private int unselectedTint;

    public FolderSelectAdapter(Context context, ArrayList files, HashSet selectedPaths) {
        super(context, 0, files);

        this.selectedPaths = selectedPaths;

        boolean foundAncestor = false;
        // determine if there is a child of an already selected path in our folder
        if (files.size() > 1 && selectedPaths.size() > 0) {
            File child = (File) files.get(1);
            String childPath = child.getAbsolutePath();

            for (Iterator i = selectedPaths.iterator(); i.hasNext(); ) {
                String selectedPath = (String) i.next();
                if (childPath.startsWith(selectedPath) && !childPath.equals(selectedPath)) {
                    foundAncestor = true;
                    break;
                }
            }
        }

        ThemeManager ts = ThemeManager.getInstance();
        Theme theme = ts.getTheme();
        selectedTint = theme.getHighlightColor();
        if (foundAncestor) {
            // set all folders as highlighted
            unselectedTint = selectedTint;
        } else {
            unselectedTint = theme.getIconButtonTint();
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FolderSelectAdapter$ViewHolder holder;

        // The back row has no holder or data; its view type, 0, keeps its recycled views apart
        // from folder rows.
        if (position == 0) {
            if (view == null) {
                view = ThemeHelper.inflate(parent.getContext(), R.layout.listitem_browser_back, parent, false);
            }
            return view;
        }

        File folder = (File) getItem(position);

        if (view == null) {
            view = ThemeHelper.inflate(parent.getContext(), R.layout.listitem_folder_select, parent, false);
            holder = new FolderSelectAdapter$ViewHolder(view, this);
        } else {
            holder = (FolderSelectAdapter$ViewHolder) view.getTag();
        }

        // bind data to views
        holder.FolderName.setText(folder.getName());

        String folderPath = folder.getAbsolutePath();

        // set checkbox and icon color based on selection
        boolean selected = selectedPaths.contains(folderPath);
        // The tag is cleared before setChecked, because that call fires onCheckedChanged when the
        // state flips; the null tag makes the listener return early, so rebinding a recycled box
        // cannot edit selectedPaths. The position is restored afterwards.
        holder.SelectedBox.setTag(null);
        holder.SelectedBox.setChecked(selected);
        holder.SelectedBox.setTag(position);

        if (selected) {
            ThemeHelper.tintDrawable(holder.Icon.getDrawable(), selectedTint);
        } else {
            ThemeHelper.tintDrawable(holder.Icon.getDrawable(), unselectedTint);
        }

        return view;
    }

    /**
     * Ignores changes while the tag is null, that is, during binding. The position tag maps the
     * box back to its File. The holder is read from the box's parent, which must be a
     * RelativeLayout carrying the holder as its tag, or the cast fails.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object o = buttonView.getTag();
        if (o == null) {
            return;
        }
        int position = (Integer) o;
        File folder = (File) getItem(position);
        if (isChecked) {
            selectedPaths.add(folder.getAbsolutePath());
        } else {
            selectedPaths.remove(folder.getAbsolutePath());
        }

        RelativeLayout parent = (RelativeLayout) buttonView.getParent();
        FolderSelectAdapter$ViewHolder holder = (FolderSelectAdapter$ViewHolder) parent.getTag();
        if (isChecked) {
            ThemeHelper.tintDrawable(holder.Icon.getDrawable(), selectedTint);
        } else {
            ThemeHelper.tintDrawable(holder.Icon.getDrawable(), unselectedTint);
        }
    }

    /**
     * Type 0 is the back row and 1 is a folder row, matching getViewTypeCount's 2.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
