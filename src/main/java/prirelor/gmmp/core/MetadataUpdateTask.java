/*
 * Builds the media session metadata for one track and publishes it with setMetadata. The text
 * fields come from the audio tag of the file at filePath for UriTrack items, or from the cue sheet
 * entry for all other items. The year and disc number always come from the file tag. If the
 * lock-screen preference allows, album art is added from a stored or embedded source. The Tag
 * opened on the file is closed early once art is resolved, or otherwise in the finally block. Any
 * exception is logged and swallowed, and in that case no metadata is published.
 */
package prirelor.gmmp.core;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.art.AlbumArtCache;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;

class MetadataUpdateTask implements Runnable {
    private static final String TAG = "MusicSession";

    final MediaSessionManager session;
    final String filePath;
    final TrackItem item;

    MetadataUpdateTask(MediaSessionManager session, String filePath, TrackItem item) {
        this.session = session;
        this.filePath = filePath;
        this.item = item;
    }

    @Override
    public void run() {
        Tag tag = null;
        try {
            String artist, albumArtist, title;
            int trackNo, totalSeconds;
            int year;
            String album, genre;
            tag = new Tag(filePath, true);

            // This is an exact class comparison, so a subclass of UriTrack does not take this
            // branch. Every other item is treated as a CueTrack.
            if (item.getClass() == UriTrack.class) {
                artist = tag.getArtist();
                albumArtist = tag.getAlbumArtist();
                title = tag.getTrackName();
                trackNo = tag.getTrackNo();
                totalSeconds = tag.getLength();
                album = tag.getAlbum();
                genre = tag.getGenre();
            } else {
                CueTrack trackItem = (CueTrack) (item);

                artist = trackItem.getArtist();
                // For cue tracks, the sheet's performer stands in as the album artist.
                albumArtist = trackItem.getCueSheet().getPerformer();
                title = trackItem.getTitle();
                trackNo = trackItem.getTrackNumber();
                totalSeconds = trackItem.getLength();
                album = trackItem.getAlbum();
                genre = trackItem.getGenre();
            }

            // The year is read from the file's tag even for cue tracks, because CueTrack supplies
            // none here.
            year = tag.getYear();

            // Only an exactly empty title falls back to the file name, extension included. For
            // example, "/music/a.flac" gives "a.flac". Putting the literal first keeps a null
            // title from throwing here.
            if ("".equals(title)) {
                File file = new File(filePath);
                title = file.getName();
            }
            // When no album artist is found, the track artist is used, so the field is filled
            // whenever an artist exists.
            if (albumArtist == null || "".equals(albumArtist)) {
                albumArtist = artist;
            }

            MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();

            // The media ID is the item's position as a string, so position 3 becomes "3".
            metaData.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(item.getPosition()));
            metaData.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, title);
            metaData.putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, artist);
            metaData.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, album);
            metaData.putString(android.media.MediaMetadata.METADATA_KEY_GENRE, genre);
            metaData.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ARTIST, albumArtist);
            // The seconds are multiplied in int arithmetic before widening to long. For example,
            // 245 s becomes 245000 ms.
            metaData.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, totalSeconds * 1000);
            metaData.putLong(android.media.MediaMetadata.METADATA_KEY_TRACK_NUMBER, trackNo);
            metaData.putLong(android.media.MediaMetadata.METADATA_KEY_YEAR, year);

            // The disc number is added only when the tag has one, so the key is absent rather than
            // zero.
            if (tag.getDiscNumber() != null) {
                metaData.putLong(android.media.MediaMetadata.METADATA_KEY_DISC_NUMBER, tag.getDiscNumber().intValue());
            }

            // The preference defaults to true, so art is attached unless the user turned it off.
            if (PreferenceUtil.getBoolean(session.service, "gen_lockscreen_show_album_art", true)) {
                Bitmap bitmap = null;
                String path = AlbumArtFinder.getStoredAlbumArtPath(session.service, item);

                @SuppressWarnings("resource")
                ArtSource source = new ArtSource(session.service, path, item);

                // Use the resolved art source if there is one, otherwise the art embedded in the track itself
                if (source.getRawKey() != null) {
                    // Art that is not embedded is loaded through the image cache by the source's
                    // path. Embedded art needs a second Tag opened on that source, and this Tag is
                    // closed right after reading.
                    if (!source.isEmbedded()) {
                        bitmap = AlbumArtCache.retrieveDefaultSizeImage(source.toString());
                    } else {
                        @SuppressWarnings("resource")
                        Tag tag2 = new Tag(source.toString(), true);
                        bitmap = tag2.getAlbumArt();
                        tag2.close();
                    }
                } else {
                    // When no source was resolved, the art embedded in the playing file itself is
                    // used.
                    bitmap = tag.getAlbumArt();
                }

                // The file tag is no longer needed, so it is closed here. Nulling it stops the
                // finally block from closing it a second time.
                tag.close();
                tag = null;

                try {
                    // A bitmap with a zero or negative dimension is dropped, so putBitmap receives
                    // null instead.
                    if (bitmap != null && (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0)) {
                        Logger.e(TAG, "album art must have dimensions > 0");
                        bitmap = null;
                    }
                    metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                } catch (NullPointerException e) {
                    Logger.e(TAG, e.getMessage());
                } catch (Throwable t) {
                    // It's not guaranteed that an image size is > 0x0, so make sure to catch all exceptions
                    Logger.exception(TAG, t);
                }
            }

            session.mediaSession.setMetadata(metaData.build());
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, e.getMessage());
        } catch (Throwable t) {
            Logger.exception(TAG, t);
        } finally {
            if (tag != null) {
                tag.close();
            }
        }
    }
}
