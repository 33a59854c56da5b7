/*
 * Carries one set of edited tag values into a TagCallback. shouldSave copies these values into the
 * Tag it is given and writes that tag to path through the activity's service. onFinished stores a
 * UriTrack built from the saved tag in the activity's tagCache under that path. onError rethrows
 * the failure to the code running the callback.
 */
package prirelor.gmmp.activities;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.TagCallback;
import prirelor.gmmp.util.TagWriter;

class TagWriteCallback extends TagCallback {

    final TagEditorActivity activity;
    final String artist;
    final String albumArtist;
    final String album;
    final String trackName;
    final String genre;
    final String comment;
    final String trackNo;
    final String year;
    final String discNumber;
    final String path;

    TagWriteCallback(TagEditorActivity activity, String artist, String albumArtist, String album, String trackName, String genre, String comment, String trackNo, String year, String discNumber, String path) {
        this.activity = activity;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.album = album;
        this.trackName = trackName;
        this.genre = genre;
        this.comment = comment;
        this.trackNo = trackNo;
        this.year = year;
        this.discNumber = discNumber;
        this.path = path;
    }

    @Override
    public boolean shouldSave(Context context, Tag t) {

        // A null field leaves the tag's value untouched, while a non-null empty string is set as
        // given and so clears it.
        if (null != artist) {
            t.setArtist(artist);
        }

        if (null != albumArtist) {
            t.setAlbumArtist(albumArtist);
        }

        if (null != album) {
            t.setAlbum(album);
        }

        if (null != trackName) {
            t.setTrackName(trackName);
        }

        if (null != genre) {
            t.setGenre(genre);
        }

        if (null != comment) {
            t.setComment(comment);
        }

        if (null != trackNo) {
            // Numbers go through Integer.parseInt: "7" sets 7, but "7a", "" or a value beyond int
            // range throws, is caught and logged, and the tag keeps its old number.
            try {
                t.setTrackNo(Integer.parseInt(trackNo));
            } catch (Exception e) {
                Logger.logWarning("TagEditorActivity", "trackNo is not a number");
            }
        }

        if (null != year) {
            try {
                t.setYear(Integer.parseInt(year));
            } catch (Exception e) {
                Logger.logWarning("TagEditorActivity", "Year is not a number");
            }
        }

        if (null != discNumber) {
            try {
                t.setDiscNumber(Integer.parseInt(discNumber));
            } catch (Exception e) {
                Logger.logWarning("TagEditorActivity", "trackNo is not a number");
            }
        }

        // The tag is written here, inside the callback, and false is then returned to the caller.
        TagWriter.saveTagPreservingPosition(activity.lifecycleHelper.getService(), t, path);

        return false;
    }

    @Override
    public void onFinished(Context context, Tag tag) {
        // The track gets id -1L and is keyed by the same path string that was parsed into its Uri,
        // so a later lookup by path finds the fresh artist, name and length.
        UriTrack uriTrack = new UriTrack(-1L, Uri.parse(path));
        uriTrack.setInfo(tag.getArtist(), tag.getTrackName(), tag.getLength());
        activity.tagCache.put(path, uriTrack);
    }

    @Override
    public void onError(DetailException e) {
        // The DetailException is rethrown unwrapped, so the code driving this callback must handle
        // it.
        throw e;
    }
}
