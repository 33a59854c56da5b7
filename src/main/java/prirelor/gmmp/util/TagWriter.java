/*
 * Records ratings and edits audio file tags. saveRating updates the media library, then editTags
 * runs a RatingTagWriter whose shouldSave saves through saveTagPreservingPosition and returns
 * false, so editTags does not save a second time. editTags opens the path read-write, hands a Tag
 * to the callback, closes it, and reports failures to open the file to onError.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.errors.DetailException;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.SongEvent;

import java.io.File;
import java.io.FileNotFoundException;

public class TagWriter {
    public static void saveRating(final Activity activity, MusicService service, long trackId, String path, float newRating) {
        try {

            MediaLibraryIngest mediaLoader = new MediaLibraryIngest(activity);
            mediaLoader.setRating(trackId, newRating);
            mediaLoader.close();

            TagWriter.writeRatingTag(service, path, newRating);
        } catch (DetailException de) {
            // DetailExceptions from the tag write reach here through TagCallback's onError, which
            // rethrows; they are dropped when activity is null.
            if (activity != null) {
                activity.runOnUiThread(new TagErrorRunnable(activity, de));
            }
        }
    }

    /**
     * RatingTagWriter stores (int)(newRating * 2), so a rating of 3.5 becomes 7.
     */
    public static void writeRatingTag(final MusicService service, final String path, final float newRating) {
        TagWriter.editTags(service, path, new RatingTagWriter(newRating, service, path));
    }

    /**
     * Returns true if an error was reported to the callback, false otherwise.
     */
    public static boolean editTags(Context context,
                                   String path,
                                   TagCallback callback) {
        // Without a context nothing is opened and no callback runs; false is returned.
        if (context == null) {
            return false;
        }

        ParcelFileDescriptor pfd = null;

        try {
            pfd = StorageUtil.openFileDescriptor(context, new File(path), "rw");

            // A null descriptor takes the same onError route as a missing file.
            if (pfd == null) {
                throw new DetailException(path);
            }

            String ext = StringUtil.getFileExtension(path);
            Tag tag = new Tag(pfd.getFd(), ext, true);

            if (callback.shouldSave(context, tag)) {
                tag.save();
            }

            // The tag is closed before onFinished, so callbacks receive an already closed Tag.
            tag.close();

            callback.onFinished(context, tag);

            return false;
        } catch (FileNotFoundException e) {
            // TagCallback's default onError rethrows, so true is returned only when the callback's
            // onError returns normally.
            callback.onError(new DetailException(path));
        } catch (DetailException de) {
            callback.onError(de);
        } finally {
            // pfd is still null when opening threw; a failing close is logged, not thrown.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {
                    Logger.logException("TagUtil", e);
                }
            }
        }

        return true;
    }

    /**
     * With a null service the tag is saved without touching playback.
     */
    public static void saveTagPreservingPosition(MusicService service, Tag tag, String path) {
        // Only ogg, opus and wma paths with a service get current-song handling; any other path is
        // saved without touching playback.
        if (service != null) {
            String[] restartingTypes = new String[]{"ogg", "opus", "wma"};

            // For these formats the playback position of the current song is kept
            // (and playback paused) around the save, then restored.
            boolean requiresPositionSave = StringUtil.hasExtensionIn(path, restartingTypes);
            boolean isCurrentSong = false;
            boolean isPlayingSong = false;

            if (requiresPositionSave) {
                TrackItem currentSong = SongEvent.get();

                // The path must equal the current TrackItem's toString exactly.
                if (currentSong != null && path.equals(currentSong.toString())) {
                    isCurrentSong = true;
                }

                // This matters only when the path is also the current song.
                if (SelectionEvent.currentSelection() == 2) {
                    isPlayingSong = true;
                }
            }

            int position = 0;

            if (isCurrentSong) {
                position = service.getPlayerPosition();

                if (isPlayingSong) {
                    ObjectEvent.post(2);
                }
            }

            tag.save();

            if (isCurrentSong) {
                service.playIndex(position);

                if (isPlayingSong) {
                    ObjectEvent.post(1);
                }
            }
        } else {
            tag.save();
        }
    }
}
