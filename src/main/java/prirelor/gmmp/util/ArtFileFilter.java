/*
 * Accepts a file name when its US-locale lowercase form contains "art", so "AlbumArt.JPG" matches;
 * a null name never matches.
 */
package prirelor.gmmp.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public class ArtFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
        String lowercase = name != null ? name.toLowerCase(Locale.US) : "";

        return lowercase.contains("art");
    }
}
