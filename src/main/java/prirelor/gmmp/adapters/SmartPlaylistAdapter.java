/*
 * Shows smart playlist files as rows holding the file's name and an overflow button. getView
 * inflates listitem_smart_playlist when no view is given for reuse, otherwise takes the holder
 * from the recycled view's tag, then sets the name and stores the position as the overflow
 * button's tag.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.theme.ThemeHelper;

import java.util.ArrayList;

public class SmartPlaylistAdapter extends ArrayAdapter<SmartPlaylistFile> {

    private View.OnClickListener clickListener;

    public SmartPlaylistAdapter(Context context, ArrayList<SmartPlaylistFile> smartPlaylistFiles, View.OnClickListener clickListener) {
        super(context, R.layout.listitem_library_simple, smartPlaylistFiles);

        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmartPlaylistFile smartPlaylistFile = getItem(position);
        SmartPlaylistAdapter$ViewHolder viewHolder;

        if (convertView == null) {
            convertView = ThemeHelper.inflate(parent.getContext(), R.layout.listitem_smart_playlist, parent, false);
            viewHolder = new SmartPlaylistAdapter$ViewHolder(convertView, clickListener);
        } else {
            viewHolder = (SmartPlaylistAdapter$ViewHolder) convertView.getTag();
        }

        viewHolder.PlaylistName.setText(smartPlaylistFile.getName());
        // Set on every bind, since a recycled row would otherwise keep the position of the item it
        // showed before.
        viewHolder.OverflowButton.setTag(position);

        return convertView;
    }
}
