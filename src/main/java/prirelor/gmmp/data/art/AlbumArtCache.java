package prirelor.gmmp.data.art;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import prirelor.gmmp.util.ContentFileOutput;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Process-wide singleton.
 */
public class AlbumArtCache {

    private static AlbumArtCache instance;

    protected String cacheDirectory;

    private Context context;

    // True if the cache should be lossless, i.e. PNG
    // False if the cache should be lossy, i.e. JPEG
    private boolean lossless;

    /**
     * Keeps the application context so the cache does not hold on to an activity.
     */
    protected AlbumArtCache(Context context) {
        try {
            // Save context for later
            this.context = context.getApplicationContext();

            // Initialize cache
            initCache(context);
        } catch (Exception e) {
            Logger.logException("ImageCache", "failed to initialize cache", e);

            // Any setup failure is thrown from here, so initialize leaves the previous instance in
            // place.
            throw new RuntimeException("Failed to initial ImageCache");
        }
    }

    protected void initCache(Context context) {
        Logger.log("ImageCache", "initCache()");

        // Get preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String cacheRoot = Environment.getExternalStorageDirectory().getPath() + "/gmmp/";

        File tempDirectory = new File(cacheRoot + "/albumart/temp/");

        if (!tempDirectory.exists())
            tempDirectory.mkdirs();

        // Set when the default cache directory has to be used
        boolean mkdirs = false;

        try {
            // Resolve the cache directory
            cacheDirectory = pref.getString("gen_albumart_cache_location", cacheRoot + "/albumart/");

            if (cacheDirectory.equals(""))
                cacheDirectory = cacheRoot + "/albumart/";

            File f = new File(cacheDirectory);

            // .nomedia keeps the media scanner from listing cached art as photos.
            File fn = new File(f, ".nomedia");

            // create cache .nomedia file
            if (!f.exists()) {
                // If the preferred directory cannot be created, the default below is used instead.
                if (!f.mkdirs()) {
                    // Setting failed, reset to default cache directory
                    mkdirs = true;
                } else {
                    // The directory was just created, so add the .nomedia file
                    if (!fn.exists()) {
                        fn.createNewFile();
                    }
                }
            } else {
                if (!fn.exists()) {
                    fn.createNewFile();
                }
            }

            if (mkdirs) {
                cacheDirectory = cacheRoot + "/albumart/";
                fn = new File(cacheDirectory, ".nomedia");
                if (!fn.exists()) {
                    fn.createNewFile();
                }
            }
        } catch (Exception ignored) {
            // Any error, including failing to create .nomedia in the default directory, also falls
            // back to the default path. writeBitmap creates the directory later if needed.
            mkdirs = true;
        } finally {
            if (mkdirs) {
                cacheDirectory = cacheRoot + "/albumart/";
            }
        }

        // Check if the lossless option is set
        lossless = pref.getBoolean("gen_albumart_lossless", false);
    }

    /**
     * Changes to the cache location or the lossless preference take effect only after this is
     * called again.
     */
    public static void initialize(Context context) {
        instance = new AlbumArtCache(context);
    }

    /**
     * Returns null until initialize has been called.
     */
    public static AlbumArtCache getInstance() {
        return instance;
    }

    // Retrieve an image from a URL. It will block.
    public static Bitmap retrieveImageRemote(String urlString) {
        Logger.log("ImageCache", "retrieveImageRemote()");

        try {
            URL url = new URL(urlString);

            URLConnection uCon = url.openConnection();
            uCon.setUseCaches(true);


            // Returns null when the data is not a decodable image. Malformed URLs, I/O errors and
            // out-of-memory also give null.
            return BitmapFactory.decodeStream(uCon.getInputStream());
        } catch (MalformedURLException e) {
            Logger.error("ImageCache", e.getMessage());
        } catch (IOException e) {
            Logger.error("ImageCache", e.getMessage() + " " + urlString);
        } catch (OutOfMemoryError e) {
            Logger.logException("ImageCache", e.getMessage() + " " + urlString, e);
        }

        return null;
    }

    public static Bitmap retrieveDefaultSizeImage(String fileName) {
        return retrieveImageLocal(fileName, 800, 800);
    }

    public static Bitmap retrieveImageLocal(String fileName, int desiredWidth, int desiredHeight) {
        Logger.log("ImageCache", "retrieveImageLocal()");

        // Check if the file exists
        File f = new File(fileName);
        if (f.exists()) {
            // Fall back to 100 when no size is given
            if (desiredWidth <= 0) desiredWidth = 100;
            if (desiredHeight <= 0) desiredHeight = 100;

            try {
                // Obtain the image's width and height
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the dimensions, without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileName, options);

                int originalWidth = options.outWidth;
                int originalHeight = options.outHeight;

                int ratio = 1;

                // Sample size is 2 to the rounded log2 of original/desired, using the larger side
                // of each. Example: 1600x1200 to 100x100 gives 16, so a 100x75 result. 1000 to 800
                // gives log2(1.25) ≈ 0.32, which rounds to 0, so the image stays full size.
                if (originalHeight > desiredHeight || originalWidth > desiredWidth) {
                    // Power of two sample size that brings the larger side near the desired size
                    ratio = (int) Math.pow(2D, (int) Math.round(Math.log((double) Math.max(desiredWidth, desiredHeight) / Math.max(originalHeight, originalWidth)) / Math.log(0.5)));
                }

                // Decode with the sample size
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inSampleSize = ratio;
                return BitmapFactory.decodeFile(fileName, bfo);
            } catch (Exception e) {
                Logger.logException("ImageCache", "Decoding image error: " + fileName, e);
            } catch (OutOfMemoryError e) {
                Logger.error("ImageCache", "Out of memory error decompressing bitmap: " + fileName);
            }
        }

        return null;
    }

    public String saveImageToCache(Bitmap b, String filename) {
        File fn = new File(cacheDirectory);

        return saveImageToFile(b, fn, filename);
    }

    public String saveImageToFile(Bitmap b, File fn, String filename) {
        if (b == null)
            return null;

        // Remove illegal characters in file name
        filename = StringUtil.spacesToUnderscores(StringUtil.sanitizeFileName(filename));

        // Max file system name length is 255, so 240 leaves space for ".png" or ".jpg"
        if (filename.length() > 240)
            filename = filename.substring(0, 240);

        // Add or change file extension based on lossless or lossy compression
        if (lossless)
            filename += ".png";
        else
            filename += ".jpg";

        // The extension follows the lossless setting at save time. findImageInDirectory checks
        // both.
        File f = new File(fn, filename);

        return writeBitmap(b, f);
    }

    private String writeBitmap(Bitmap b, File f) {
        Logger.info("ImageCache", "Saving image " + f.toString());

        try {
            // Create destination directory
            File dir = f.getParentFile();

            if (dir != null && !dir.exists())
                dir.mkdirs();

            // Create output stream
            OutputStream fo = null;

            // "rwt" truncates an existing file. When no stream can be opened (null) the
            // content-resolver writer is tried instead.
            fo = StorageUtil.openOutputStream(context, f, "rwt");
            if (fo == null) {
                fo = new ContentFileOutput(context.getContentResolver(), f).getOutputStream();
            }

            // Write data to the stream
            if (fo != null) {
                // Quality ranges 0 to 100, default 100. Android ignores it for PNG.
                int quality = PreferenceUtil.getInt(context, "gen_albumart_image_quality", 100);

                // Store the album art at the desired quality level
                if (lossless) {
                    Logger.log("ImageCache", "Saving PNG @ quality " + quality);

                    b.compress(Bitmap.CompressFormat.PNG, quality, fo);
                } else {
                    Logger.log("ImageCache", "Saving JPEG @ quality " + quality);

                    b.compress(Bitmap.CompressFormat.JPEG, quality, fo);
                }

                fo.flush();
                fo.close();
            }
        } catch (Exception e2) {
            Logger.error("ImageCache", "Error saving image file " + f.getAbsolutePath());

            return null;
        }

        return f.toString();
    }

    public String findCachedImage(String filename) {
        File fn = new File(cacheDirectory);

        return findImageInDirectory(filename, fn);
    }

    public String findImageInDirectory(String filename, File fn) {
        // Null or empty names find nothing.
        if (filename == null || "".equals(filename))
            return null;

        // Remove illegal characters in file name
        filename = StringUtil.spacesToUnderscores(StringUtil.sanitizeFileName(filename));

        // Same sanitizing as saveImageToFile, so a name saved there matches. PNG is checked first,
        // so it wins when both extensions exist, whatever the current lossless setting.
        File f = new File(fn, filename + ".png");

        if (f.exists())
            return f.getPath();

        f = new File(fn, filename + ".jpg");

        if (f.exists())
            return f.getPath();

        return null;
    }

    /**
     * Creates a 100x100 thumbnail of the given image in the thumbnail directory.
     *
     * @param filename the path of the image
     */
    public void refreshThumbnail(String filename) {
        // Check argument and file system for errors
        if (filename != null) {
            File fn = new File(cacheDirectory + "/thumbnail/");

            // Create the thumbnail directory
            if (!fn.exists()) {
                fn.mkdirs();
            }

            // Thumbnails are named by thumbnailKey of the full image path, not by artist and
            // album.
            String key = thumbnailKey(filename);

            // Targets 100x100, but power-of-two sampling can leave a side larger than 100.
            Bitmap lowResBitmap = AlbumArtCache.retrieveImageLocal(filename, 100, 100);

            if (lowResBitmap != null) {
                saveImageToFile(lowResBitmap, fn, key);
            }
        } else {
            Logger.warn("ImageCache", "refreshThumbnail: Filename is null");
        }
    }

    public static String thumbnailKey(String filename) {
        File f = new File(filename);

        // The name's hash followed by the path's hash, both in decimal. Either may be negative,
        // putting a '-' inside the key. Different paths can produce the same key.
        return "" + f.getName().hashCode() + f.getPath().hashCode();
    }

    /**
     * Finds the thumbnail only when given thumbnailKey of the image path, since that is the name
     * refreshThumbnail saves under.
     */
    public String findThumbnail(String filename) {
        File fn = new File(cacheDirectory + "/thumbnail/");

        return findImageInDirectory(filename, fn);
    }
}
