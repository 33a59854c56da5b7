package prirelor.gmmp.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fills %...% tokens in a template string and hands the result to the UI thread for display. Any
 * exception is logged, and the view then keeps its old text.
 */
class MetadataTextUpdater implements Runnable
{
    final NowPlayingFragment fragment;
    final String text;
    final TrackItem mediaItem;
    final MusicService service;
    final TextView view;
    final TrackItem mediaUri;

    MetadataTextUpdater(NowPlayingFragment fragment, String text, TrackItem mediaItem, MusicService service, TextView view, TrackItem mediaUri) {
        this.fragment = fragment;
        this.text = text;
        this.mediaItem = mediaItem;
        this.service = service;
        this.view = view;
        this.mediaUri = mediaUri;
    }

    @Override
    public void run()
    {
        try {
            String text = this.text;
            String artistName;
            String albumArtistName;
            String trackName;
            int trackNumber;
            int trackLength;
            String album;
            String genre;
            int year;
            File f;

            // Every track-tag token starts with %n, so the track is looked up only when the text
            // contains one. %nra% also matches here but is replaced further down.
            if (text.contains("%n"))
            {
                TrackItem item = fragment.waitForTrack(mediaItem, service, view);

                if (item != null)
                {
                    // This is an exact class check. Any item that is not exactly a UriTrack is
                    // cast to CueTrack, and any other type throws ClassCastException, which the
                    // catch below logs.
                    if (UriTrack.class == item.getClass())
                    {
                        // Tags are read from the file named by the item's toString().
                        Tag tag = new Tag(item.toString());
                        artistName = tag.getArtist();
                        albumArtistName = tag.getAlbumArtist();
                        trackName = tag.getTrackName();
                        trackNumber = tag.getTrackNo();
                        trackLength = tag.getLength();
                        album = tag.getAlbum();
                        genre = tag.getGenre();
                        year = tag.getYear();
                    }
                    else
                    {
                        CueTrack track = (CueTrack) item;
                        artistName = track.getArtist();
                        albumArtistName = track.getCueSheet().getPerformer();
                        trackName = track.getTitle();
                        trackNumber = track.getTrackNumber();
                        trackLength = track.getLength();
                        album = track.getAlbum();
                        genre = track.getGenre();
                        year = track.getYear();
                    }

                    // An album artist that is null or empty falls back to the track artist. A null
                    // album, artist, genre or title makes replace() throw, and then the whole
                    // update is skipped.
                    text = text.replace("%naa%", "".equals(albumArtistName) || null == albumArtistName ? artistName : albumArtistName)
                            .replace("%nal%", album)
                            .replace("%nar%", artistName)
                            .replace("%ndu%", StringUtil.formatTime(trackLength))
                            .replace("%nge%", genre)
                            .replace("%nt%", trackName)
                            .replace("%ntn%", String.valueOf(trackNumber))
                            .replace("%nyr%", String.valueOf(year));

                    // The File is used only for its name. For example, a URI ending in
                    // /music/song.flac gives song.flac for %nfn% and FLAC for %next%.
                    f = new File(item.getUri().toString());

                    text = text.replace("%nfn%", f.getName())
                            .replace("%next%", StringUtil.getFileExtension(f.getName()).toUpperCase(Locale.US));
                }
                else
                {
                    // With no track, every track token becomes empty rather than showing the raw
                    // placeholder.
                    text = text.replace("%naa%", "")
                            .replace("%nal%", "")
                            .replace("%nar%", "")
                            .replace("%ndu%", "")
                            .replace("%nge%", "")
                            .replace("%nt%", "")
                            .replace("%ntn%", "")
                            .replace("%nyr%", "")
                            .replace("%nfn%", "")
                            .replace("%next%", "");
                }
            }

            // The database is queried only when %ra%, %lp% or %pc% appears and there is a URI to
            // look it up by.
            if (! (!text.contains("%ra%") && !text.contains("%lp%") && !text.contains("%pc%")) && mediaUri != null)
            {
                LibraryDatabase db = DataManager.getInstance().getDatabase();
                Cursor cursor = null;

                try
                {
                    cursor = db.queryTracks(fragment.getActivity(), mediaUri, new String[]{"song_rating", "track_last_played", "playcount"});

                    // If the track has no library row, these three tokens stay in the text
                    // unchanged.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        // The stored rating is halved, so a stored 7 is shown as 3.5.
                        float rating = (float) cursor.getInt(cursor.getColumnIndex(db.normalizeName("song_rating"))) / 2.0F;
                        int playCount = cursor.getInt(cursor.getColumnIndex(db.normalizeName("playcount")));
                        long lastPlayed = cursor.getLong(cursor.getColumnIndex(db.normalizeName("track_last_played")));
                        text = text.replace("%ra%", String.valueOf(rating))
                                .replace("%pc%", String.valueOf(playCount));

                        // The last-played value is read as epoch milliseconds and shown in the
                        // device's short date format.
                        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(fragment.getActivity());
                        Date lastPlayedDate = new Date();
                        lastPlayedDate.setTime(lastPlayed);
                        text = text.replace("%lp%", dateFormat.format(lastPlayedDate.getTime()));
                    }
                }
                finally
                {
                    // The cursor is closed even when reading a column throws.
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
            // The track is requested again here, separately from the %n block. If it is not found,
            // the %nra% token stays as written.
            if (text.contains("%nra%"))
            {
                TrackItem item = fragment.waitForTrack(mediaItem, service, view);
                if (item != null)
                {
                    String ratingText = String.valueOf(DataManager.getInstance().getDatabase().getRating(item.getPosition()));
                    text = text.replace("%nra%", ratingText);
                }
            }
            // A detached fragment returns a null activity, and then the text is not shown.
            Activity activity = fragment.getActivity();

            if (activity != null)
            {
                activity.runOnUiThread(new UiTextSetter(this, text));
            }
        }
        catch(Exception ex)
        {
            Logger.logException("NowPlayingFragment", ex);
        }
    }
}
