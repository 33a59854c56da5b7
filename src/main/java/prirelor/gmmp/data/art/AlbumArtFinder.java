package prirelor.gmmp.data.art;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.LongSparseArray;

import prirelor.gmmp.artwork.ArtworkImage;
import prirelor.gmmp.artwork.ArtworkSource;
import prirelor.gmmp.artwork.CompositeArtworkSource;
import prirelor.gmmp.artwork.FolderArtworkSource;
import prirelor.gmmp.artwork.ITunesArtworkSource;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.NetworkUtils;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static lookup helpers. missingArtLookups is shared by every caller in the process.
 */
public class AlbumArtFinder {

    // Albums that we couldn't find art for, mapped to the time of the last lookup
    private static LongSparseArray missingArtLookups = new LongSparseArray();

    /**
     * The album ID comes from the first track matching params. It stays -1 when none matches.
     */
    public static String findAlbumArtForAlbum(Context context, TrackItem params, String artist, String album, boolean download) {
        String path = null;

        // Find the album ID
        long albumId = -1;

        LibraryDatabase db = DataManager.getInstance().getDatabase();

        // Find the album ID from the first matching track
        Cursor c = db.queryTracksWithFlag(context, params, new String[]{"album_id"}, false);
        if (c != null) {
            int colAlbumID = 0;
            if (c.moveToFirst()) {
                colAlbumID = c.getColumnIndex(db.normalizeName("album_id"));

                albumId = c.getLong(colAlbumID);
            }

            c.close();
        }

        // The path is written to the database only when a real album ID was found.
        path = AlbumArtFinder.findAlbumArt(context, albumId, artist, album, download, albumId != -1);

        return path;
    }

    /**
     * Tries the cache, then the album folder, then the network when download is true. Each step
     * runs only if the earlier ones returned null.
     */
    public static String findAlbumArt(Context context, long albumId, String artist, String album, boolean download, boolean save) {
        // An empty artist is still searched when the album has text. Only a null artist, or an
        // empty artist with a null or empty album, gives up.
        if (artist == null || ("".equals(artist) && ((album == null) || "".equals(album))))
            return null;

        // Cache names are built from the raw artist and album, the same way downloadAlbumArt names
        // saved files.
        String path = findAlbumArtInCache(context, albumId, artist, album, save);

        if (path == null) {
            path = findAlbumArtOnline(context, albumId, artist, album, save);
        }

        if (path == null && download) {
            path = downloadAlbumArt(context, albumId, artist, album, save);
        }

        return path;
    }

    public static String findAlbumArtInCache(Context context, long albumId, String artist, String album, boolean save) {
        // Look for the image in the cache directory
        String artFile = AlbumArtCache.getInstance().findCachedImage(artist + " " + album);

        // If we got a valid path to the art, let's update the database
        if (save && artFile != null)
            saveAlbumArtPath(context, albumId, artFile);

        return artFile;
    }

    public static String findAlbumArtOnline(Context context, long albumId, String artist, String album, boolean save) {
        String path = null;

        try {
            FolderArtworkSource folderArtworkSource = new FolderArtworkSource(context, albumId);
            // Give the source the search terms.
            folderArtworkSource.search(artist + " " + album);

            // At this point it will either have found the art or not (isFound())
            if (folderArtworkSource.isFound()) {
                // but only if we found something should we take the trouble to
                // iterate the resulting list of results:
                path = ((ArtworkImage) folderArtworkSource.getResults().get(0)).url;

                if (save)
                    saveAlbumArtPath(context, albumId, path);
            }

        } catch (Throwable th) {
            Logger.log("AlbumArtFinder", th);
        }

        return path;
    }

    public static String downloadAlbumArt(Context context, long albumId, String artist, String album, boolean save) {
        try {
            // Check if the item is too recently searched. NOTE: We only search if we haven't searched already in the last 24 hours.
            Long lastLookup = (Long) missingArtLookups.get(albumId);

            // 86400000 ms is 24 hours. Misses are keyed by album ID, so every lookup with ID -1
            // shares one entry.
            if (lastLookup != null && (Calendar.getInstance().getTimeInMillis() - lastLookup) < 86400000L) {
                return null;
            }

            // Check network connectivity
            if (!NetworkUtils.isConnected(context)) {
                Logger.warn("AlbumArtFinder", "No network connectivity");

                return null;
            }

            // Create a composite source and add internet sources to it.
            CompositeArtworkSource compositeArtSource = new CompositeArtworkSource(true, Arrays.asList(
                    new ArtworkSource[]{new ITunesArtworkSource()}
            ));
            compositeArtSource.setNetworkType(PreferenceUtil.getStringAsInt(context, "gen_albumart_image_size", "0"));

            // Give the source the search terms.
            compositeArtSource.search(artist + " " + normalizeAlbumName(album));

            if (compositeArtSource.isFound()) {
                // but only if we found something should we take the trouble to
                // iterate the resulting list of results:

                for (ArtworkImage image : (ArrayList<ArtworkImage>) compositeArtSource.getResults()) {
                    // Download the album art image from the URL
                    Bitmap bitmap = AlbumArtCache.retrieveImageRemote(image.url);

                    // If valid data was returned
                    if (bitmap != null) {
                        // If we got good album art data from the network, let's see if we can save it into the album folder
                        AlbumArtCache cache = AlbumArtCache.getInstance();
                        File dir = getAlbumArtDirectory(context, albumId);
                        String artFile;

                        if (dir != null) {
                            // Save the image to the album directory
                            artFile = cache.saveImageToFile(bitmap, dir, artist + " " + album);
                        } else {
                            // Save the image to the default cache directory
                            artFile = cache.saveImageToCache(bitmap, artist + " " + album);
                        }

                        // Save a thumbnail for the image
                        cache.refreshThumbnail(artFile);

                        // If we got a valid path to the art, let's update the database
                        if (save)
                            saveAlbumArtPath(context, albumId, artFile);

                        // We found an image that worked, so let's leave.
                        missingArtLookups.remove(albumId);

                        return artFile;
                    }
                }
            }

            // Add the item to the missing art list so we don't bang on the network trying to find it.
            missingArtLookups.put(albumId, Calendar.getInstance().getTimeInMillis());

            Logger.debug("AlbumArtFinder", "No album art found for " + artist + " - " + album);
        } catch (Exception | OutOfMemoryError e) {
            Logger.log("AlbumArtFinder", e);
        }

        return null;
    }

    private static void saveAlbumArtPath(Context context, long albumId, String path) {
        MediaLibraryIngest ingest = new MediaLibraryIngest(context);

        // The transaction is always ended and the ingest closed in finally, even when setAlbumArt
        // or setTransactionSuccessful throws.
        try {
            ingest.beginTransaction();
            ingest.setAlbumArt(albumId, path);
            ingest.setTransactionSuccessful();

            Logger.debug("AlbumArtFinder", path + " auto downloaded and saved");
        } catch (Exception e) {
            Logger.log("AlbumArtFinder", e);
        } finally {
            ingest.endTransaction();
            ingest.close();
        }
    }

    /**
     * Example: "Don't Stop (Deluxe)" becomes "dont stop". The parenthesis pattern is greedy, so "a
     * (b) c (d)" keeps only "a". Each suffix is removed at most once, in list order, so "x ep cd"
     * becomes "x" but "x cd ep" becomes "x cd". A null name throws NullPointerException.
     */
    public static String normalizeAlbumName(String albumName) {
        return albumName.toLowerCase(Locale.US).replaceAll("[(].*[)]$", "").replaceAll("'", "")
                .replaceAll("[\\W_]", " ").trim()
                .replaceAll(" cds$", "")
                .replaceAll(" cd$", "")
                .replaceAll(" cdm$", "")
                .replaceAll(" promo$", "")
                .replaceAll(" advance$", "")
                .replaceAll(" vinyl$", "")
                .replaceAll(" ep$", "")
                .replaceAll(" demo$", "")
                .replaceAll(" digipack$", "")
                .replaceAll(" limited edition$", "")
                .replaceAll(" special edition$", "")
                .replaceAll(" bonus$", "")
                .replaceAll(" bonus track$", "")
                .replaceAll(" ukcds$", "")
                .replaceAll(" reissue$", "")
                .replaceAll(" remastered$", "")
                .replaceAll(" web$", "")
                .trim();
    }

    /**
     * Returns null unless download-to-cache is turned off (default on). The path from getAlbumTrackPath
     * is returned as is when it is a directory, or its parent when it is a file. A missing path
     * gives null, which makes the caller save to the cache directory.
     */
    public static File getAlbumArtDirectory(Context context, long albumId) {
        // If the user wants to always download to the cache, then don't bother
        // checking the album directory since we won't save to it anyway.
        if (!PreferenceUtil.getBoolean(context, "gen_albumart_download_to_cache", true)) {
            String directory = DataManager.getInstance().getDatabase().getAlbumTrackPath(context, albumId);

            if (directory != null) {
                File file = new File(directory);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        return file;
                    } else {
                        return file.getParentFile();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns null for a null track, no matching row, an empty stored path or any query error.
     */
    public static String getStoredAlbumArtPath(Context context, TrackItem track) {
        if (track == null)
            return null;

        String path = null;

        // Look up the stored album art path for the track
        Cursor cursor = null;

        try {
            cursor = DataManager.getInstance().getDatabase().queryTracks(context, track, new String[]{"album_art"});

            // Read the album art path from the first song found
            if (cursor.moveToFirst()) {
                int colAlbumArt = cursor.getColumnIndex("album_art");

                path = cursor.getString(colAlbumArt);

                if ("".equals(path))
                    path = null;
            }
        } catch (Exception e) {
            Logger.log("AlbumArtFinder", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return path;
    }

}
