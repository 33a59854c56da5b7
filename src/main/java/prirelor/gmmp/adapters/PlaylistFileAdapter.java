/*
 * Shows the tracks of a Playlist as numbered rows and tracks whether the list was edited.
 * ArrayAdapter's insert and remove are routed through insertTrack and removeTrack, which set the
 * modified flag; removeTrackAt first resolves the item at a position. getView fills a row from a
 * loaded track, or shows just its number and starts a PlaylistItemLoadTask. saveChanges writes the
 * playlist only when it is an M3UFile.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.data.playlist.Playlist;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.util.ArrayList;

public class PlaylistFileAdapter extends ArrayAdapter<TrackItem> {

    boolean modified;
    Playlist playlistData;
    View.OnClickListener clickListener;

    /**
     * Overridden so that every insert made through the ArrayAdapter API also marks the playlist as
     * modified.
     */
    @Override
    public void insert(TrackItem item, int position) {
        insertTrack(item, position);
    }

    @Override
    public void remove(TrackItem item) {
        removeTrack(item);
    }

    public PlaylistFileAdapter(Context context, Playlist playlist, View.OnClickListener clickListener) {
        super(context, R.layout.listitem_playlist_file_track, playlist.getTracks());

        playlistData = playlist;
        modified = false;

        this.clickListener = clickListener;
    }

    public void insertTrack(TrackItem item, int position) {
        // Calls super.insert rather than insert, because insert is overridden to come back here
        // and would recurse.
        super.insert(item, position);
        modified = true;
    }

    public void removeTrack(TrackItem item) {
        super.remove(item);
        modified = true;
    }

    /**
     * A single row layout for every item, so any recycled view can be reused for any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        TrackItem trackItem = getItem(position);
        PlaylistFileAdapter$ViewHolder holder;
        if (convertView == null) {

            convertView = ThemeHelper.inflate(parent.getContext(), R.layout.listitem_playlist_file_track,
                    parent, false);

            holder = new PlaylistFileAdapter$ViewHolder(convertView, clickListener);
            holder.Picker.setVisibility(View.VISIBLE);
            holder.TitleText.setSingleLine(true);
        } else {
            holder = (PlaylistFileAdapter$ViewHolder) convertView.getTag();
        }

        holder.item = trackItem;
        // One-based number shown in the title: position 0 is shown as "1.".
        holder.position = position + 1;

        // Store the position of the overflow button for later reference
        holder.OverflowButton.setTag(position);

        if (trackItem.isLoaded()) {
            holder.TitleText.setText(String.format("%d. %s", holder.position, trackItem.getTitle()));
            holder.ArtistText.setText(trackItem.getArtist());
            holder.DurationText.setText(StringUtil.formatTime(trackItem.getLength()));
        } else {
            holder.TitleText.setText(String.format("%d.", holder.position));

            // A recycled row may still have a load running for the track it showed before; that
            // task is cancelled before a new one starts for the current track.
            if (holder.loadTask != null) {
                holder.loadTask.cancel(true);
            }

            try {
                holder.loadTask = new PlaylistItemLoadTask(trackItem);
                // Started on the shared thread pool with the row view as its argument, so loads
                // for several rows can run in parallel.
                holder.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, convertView);
            } catch (Exception e) {
                Logger.logException("PlaylistFileAdapter", e);
            }
        }

        return convertView;
    }

    public void removeTrackAt(int position) {
        TrackItem item = getItem(position);
        removeTrack(item);
    }

    public boolean isModified() {
        return modified;
    }

    public boolean saveChanges() {
        // Only an M3UFile playlist is written back; the result is true in both cases.
        if (playlistData instanceof M3UFile) {
            M3UFile m3uFile = (M3UFile) playlistData;
            m3uFile.save(getContext());
        }
        return true;
    }

    public void clearPlaylist() {
        playlistData.clear();
    }

    public ArrayList<TrackItem> getTracks() {
        return this.playlistData.getTracks();
    }

}
