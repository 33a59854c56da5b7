/*
 * Finds artwork images on disk next to an album's tracks. The track path comes from the database,
 * and images are gathered from its folder and from the accepted subfolders one level below. They
 * are then ordered so that names meaning cover, folder and front come first. search fills images
 * and folderPath, which isFound, getResults and getSourcePath then read, and the network type is
 * ignored.
 */
package prirelor.gmmp.artwork;

import android.content.Context;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.util.ArtFileFilter;
import prirelor.gmmp.util.ImageFileFilter;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class FolderArtworkSource implements ArtworkSource {

    Context context;
    long albumId;
    String folderPath;
    ArrayList images;

    public FolderArtworkSource(Context context, long albumId) {
        this.context = context;
        this.albumId = albumId;
        folderPath = "";
        images = new ArrayList();
    }

    @Override
    public void setNetworkType(int networkType) {
    }

    @Override
    public void search(String artist) {
        // One track path is looked up per album and its parent directory is taken as the album
        // folder. A null path or a missing folder leaves the results empty and folderPath blank.
        String dbFilePath = DataManager.getInstance().getDatabase().getAlbumTrackPath(context, albumId);


        if (dbFilePath != null) {
            File txtFile = new File(dbFilePath);

            File folder = txtFile.getParentFile();

            if ((folder != null) && folder.exists()) {

                // Save the folder path.
                folderPath = folder.getAbsolutePath();

                ArrayList<File> imgFiles = new ArrayList<>();

                ArrayList<File> folders = new ArrayList<>();

                // Search through this folder first.
                folders.add(folder);

                // Search one level deeper as well.
                File[] filtered = folder.listFiles(new ArtFileFilter());

                if (filtered != null) {

                    // Skip folders that contain a .nomedia file.
                    for (File file : filtered) {

                        // Each entry accepted by ArtFileFilter is treated as a directory and left
                        // out if it holds a .nomedia file. The album folder itself is searched
                        // even if it has one.
                        File nomedia = new File(file, ".nomedia");

                        if (!nomedia.exists()) {
                            folders.add(file);
                        }
                    }
                }

                // Get all image files from all the folders we're going to check.
                for (File folder2 : folders) {
                    if (folder2.exists()) {
                        // This local array shadows the field of the same name; the field is not
                        // touched here.
                        File[] images = folder2.listFiles(new ImageFileFilter());

                        if (images != null) {
                            imgFiles.addAll(Arrays.asList(images));
                        }
                    }
                }

                if (imgFiles.size() > 0) {

                    // Sort the array.
                    Collections.sort(imgFiles);

                    String bestFront = null;
                    String bestCover = null;
                    String bestFolder = null;

                    // Every entry gets a fixed 200 by 200 size; the files are not read to measure
                    // them.
                    int width = 200;
                    int height = 200;

                    // Scan for preferred image names.
                    for (File image : imgFiles) {
                        // Matching runs on the lowercased name without its extension. Any name
                        // containing front qualifies, while cover and folder must match exactly,
                        // so Cover.JPG counts but cover2.jpg does not. Because the list was sorted
                        // by path first, the earliest match wins, and a second front, cover or
                        // folder match falls through to the plain list.
                        String shortName = StringUtil.stripExtension(image.getName());

                        shortName = shortName.toLowerCase(Locale.US);

                        if (shortName.contains("front") && (bestFront == null)) {
                            bestFront = image.getAbsolutePath();
                        } else if (shortName.equals("cover") && (bestCover == null)) {
                            bestCover = image.getAbsolutePath();
                        } else if (shortName.equals("folder") && (bestFolder == null)) {
                            bestFolder = image.getAbsolutePath();
                        } else {
                            images.add(new ArtworkImage(true, image.getAbsolutePath(), width, height));
                        }
                    }

                    // Add any preferred images to the front of the list.

                    if (bestFront != null) {
                        // Each insert goes to index 0, so the final order is cover, folder, front,
                        // then the rest. For example, back.png, Front.jpg and folder.jpg end up as
                        // folder.jpg, Front.jpg, back.png.
                        images.add(0, new ArtworkImage(true, bestFront, width, height));
                    }

                    if (bestFolder != null) {
                        images.add(0, new ArtworkImage(true, bestFolder, width, height));
                    }

                    if (bestCover != null) {
                        images.add(0, new ArtworkImage(true, bestCover, width, height));
                    }
                }
            }
        }
    }

    @Override
    public boolean isFound() {
        return images.size() > 0;
    }

    @Override
    public ArrayList getResults() {
        // Returns the field itself rather than a copy, so callers share the same list.
        return images;
    }

    @Override
    public String getSourcePath() {
        return folderPath;
    }


}
