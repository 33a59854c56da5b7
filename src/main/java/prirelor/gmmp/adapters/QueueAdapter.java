/*
 * Shows the play queue as numbered rows and highlights the row at playingPosition. getView reuses
 * or inflates a row, sets picker visibility, title margin and line mode for the current showPicker
 * state, then fills title, artist and duration either from a loaded TrackItem or from a Tag built
 * from the item's string form. With showFolderPath the row shows the file name and its parent
 * folder instead. toggleShowPicker and setShowPicker invalidate the list so every row is rebuilt,
 * while the other setters take effect only when rows are next drawn.
 */
package prirelor.gmmp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import prirelor.gmmp.adapters.library.LibraryAdapter;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QueueAdapter extends ArrayAdapter<TrackItem> implements LibraryAdapter {

    private int layoutResId;
    /**
     * -1 matches no position, so no row is highlighted until setPlayingPosition is called.
     */
    private int playingPosition = -1;
    private boolean showPicker;
    private boolean showFolderPath;
    private boolean singleLineTitles;

    /**
     * Left margin of the title while the picker is hidden, read in pixels from
     * layout_default_spacing.
     */
    private int defaultSpacing;
    private View.OnClickListener clickListener;

    public QueueAdapter(Context context, int resource, ArrayList<TrackItem> trackItems, View.OnClickListener clickListener) {
        super(context, resource, trackItems);

        layoutResId = resource;
        showPicker = false;
        showFolderPath = false;
        singleLineTitles = true;

        defaultSpacing = context.getResources().getDimensionPixelSize(R.dimen.layout_default_spacing);

        this.clickListener = clickListener;
    }

    public void setShowFolderPath(boolean showFolderPath) {
        this.showFolderPath = showFolderPath;
    }

    public void setSingleLineTitles(boolean singleLineTitles) {
        this.singleLineTitles = singleLineTitles;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The playing row gets its own view type, so the list reuses highlighted views only at the
     * playing position and plain views only elsewhere; that is why the highlight below is applied
     * just once, when the view is inflated.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == playingPosition) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        TrackItem trackItem = getItem(position);
        QueueAdapter$ViewHolder holder;
        if (convertView == null) {

            convertView = ThemeHelper.inflate(parent.getContext(), layoutResId, parent, false);
            holder = new QueueAdapter$ViewHolder(convertView, clickListener);

            if (position == playingPosition) {
                // Change color
                Theme theme = ThemeManager.getInstance().getTheme();

                // With no theme the playing row is drawn like every other row.
                if (theme != null) {
                    int playingColor = theme.getHighlightColor();
                    holder.TitleText.setTextColor(playingColor);
                    // Keeps the current typeface and adds bold.
                    holder.TitleText.setTypeface(holder.TitleText.getTypeface(), Typeface.BOLD);

                    holder.DurationText.setTextColor(playingColor);
                    holder.DurationText.setTypeface(holder.DurationText.getTypeface(), Typeface.BOLD);

                    holder.ArtistText.setTextColor(playingColor);
                    holder.ArtistText.setTypeface(holder.ArtistText.getTypeface(), Typeface.BOLD);
                }
            }
        } else {
            holder = (QueueAdapter$ViewHolder) convertView.getTag();
        }

        // Store the position of the overflow button for later reference
        holder.OverflowButton.setTag(position);

        // Both branches set margin, picker visibility and line mode explicitly, since a recycled
        // view may carry the other mode's settings.
        if (showPicker) {
            holder.TitleText.setSingleLine(true);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.TitleText.getLayoutParams();
            // The margin is rewritten only when it differs, because setLayoutParams requests a new
            // layout.
            if (params.leftMargin != 0) {
                params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
                holder.TitleText.setLayoutParams(params);
            }
            holder.Picker.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.TitleText.getLayoutParams();

            if (params.leftMargin != defaultSpacing) {
                params.setMargins(defaultSpacing, params.topMargin, params.rightMargin, params.bottomMargin);
                holder.TitleText.setLayoutParams(params);
            }

            holder.Picker.setVisibility(View.GONE);
            holder.TitleText.setSingleLine(singleLineTitles);
        }

        // Text is filled only for a non-null track that has a URI.
        if (trackItem != null && trackItem.getUri() != null) {
            if (showFolderPath) {
                // Example: for /music/rock/song.mp3 at position 2 the title is "3. song.mp3" and
                // the artist line "/rock/"; a path with no parent gives an empty artist line.
                File f = new File(trackItem.toString());
                File parent1 = f.getParentFile();

                String parentFolderName = "";
                if (parent1 != null) {
                    parentFolderName = "/" + parent1.getName() + "/";
                }
                holder.ArtistText.setText(parentFolderName);
                holder.TitleText.setText(String.format("%d. %s", position + 1, f.getName()));
                holder.ArtistText.setText(parentFolderName);
                holder.DurationText.setText(StringUtil.formatTime(trackItem.getLength()));
                if (trackItem.isLoaded()) {
                    holder.DurationText.setText(StringUtil.formatTime(trackItem.getLength()));
                } else {
                    // An unloaded track takes its length from a Tag built from its string form.
                    Tag tag = new Tag(trackItem.toString());
                    holder.DurationText.setText(StringUtil.formatTime(tag.getLength()));
                }
            } else {
                if (trackItem.isLoaded()) {
                    holder.TitleText.setText(String.format("%d. %s", position + 1, trackItem.getTitle()));
                    holder.ArtistText.setText(trackItem.getArtist());
                    holder.DurationText.setText(StringUtil.formatTime(trackItem.getLength()));
                } else {
                    Tag tag = new Tag(trackItem.toString());

                    String playlistName = tag.getTrackName();
                    // An empty track name falls back to the last URI path segment, e.g. song.mp3
                    // for .../music/song.mp3; with no segments only the number is shown.
                    if ("".equals(playlistName)) {
                        List<String> foldersList = trackItem.getUri().getPathSegments();
                        if (foldersList.size() > 0) {
                            playlistName = foldersList.get(foldersList.size() - 1);
                        }
                    }

                    holder.TitleText.setText(String.format("%d. %s", position + 1, playlistName));
                    holder.ArtistText.setText(tag.getArtist());
                    holder.DurationText.setText(StringUtil.formatTime(tag.getLength()));
                }
            }
        }

        return convertView;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Does not notify the list; the highlight moves only after the list is refreshed.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    @Override
    public void toggleShowPicker() {
        // Invalidating rebuilds every row, so each one picks up the new picker layout.
        showPicker = !showPicker;
        notifyDataSetInvalidated();
    }

    @Override
    public boolean isShowPicker() {
        return showPicker;
    }

    public void setShowPicker(boolean showPicker) {
        this.showPicker = showPicker;
        notifyDataSetInvalidated();
    }

}
