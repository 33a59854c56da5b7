/*
 * A plain holder that pairs one row's view and view holder with its duration, artist and title
 * strings.
 */
package prirelor.gmmp.adapters;

import android.view.View;

/**
 * What PlaylistItemLoadTask read for one playlist row, handed to the UI thread.
 */
class PlaylistItemInfo {
    View view;
    PlaylistFileAdapter$ViewHolder holder;
    String duration;
    String artist;
    String title;
}
