/*
 * AsyncTask that reads a track's tags off the UI thread and writes the title, artist and duration
 * into a playlist row. doInBackground builds a PlaylistItemInfo only if the row's holder still
 * refers to the source track. onPostExecute checks the match again before setting the texts,
 * because the row may be reused in the meantime.
 */
package prirelor.gmmp.adapters;

import android.os.AsyncTask;
import android.view.View;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.util.StringUtil;

import java.util.List;

class PlaylistItemLoadTask extends AsyncTask {

    private TrackItem source;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadItemInfo(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        updateViews((PlaylistItemInfo) result);
    }

    public PlaylistItemLoadTask(TrackItem item) {
        source = item;
    }

    protected PlaylistItemInfo loadItemInfo(Object... params) {
        // params[0] must be the row view whose tag is a PlaylistFileAdapter$ViewHolder.
        View view = (View) params[0];
        PlaylistFileAdapter$ViewHolder holder = (PlaylistFileAdapter$ViewHolder) view.getTag();

        // When the row already shows another track, null is returned and updateViews does nothing.
        if (source.matches(holder.item)) {

            PlaylistItemInfo info = new PlaylistItemInfo();

            info.view = view;
            info.holder = holder;

            Tag tag = new Tag(source.toString());

            info.duration = StringUtil.formatTime(tag.getLength());
            info.artist = tag.getArtist();

            // Fall back to the last path segment when the file has no title tag
            if ("".equals(tag.getTrackName())) {
                List<String> segs = source.getUri().getPathSegments();

                // With no path segments, the title stays the empty track name.
                if (segs.size() > 0) {
                    info.title = segs.get(segs.size() - 1);
                } else {
                    info.title = tag.getTrackName();
                }
            } else {
                info.title = tag.getTrackName();
            }

            // The loaded artist, title and length are also stored on a UriTrack item.
            if (info.holder.item instanceof UriTrack) {
                ((UriTrack) info.holder.item).setInfo(info.artist, info.title, tag.getLength());
            }

            return info;
        }

        return null;
    }

    protected void updateViews(PlaylistItemInfo info) {
        if (info != null && source.matches(info.holder.item)) {
            // The title gets the holder's position as a prefix; position 3 with title Song gives
            // "3. Song".
            info.holder.TitleText.setText(String.format("%d. %s", info.holder.position, info.title));
            info.holder.ArtistText.setText(info.artist);
            info.holder.DurationText.setText(info.duration);
        }
    }
}
