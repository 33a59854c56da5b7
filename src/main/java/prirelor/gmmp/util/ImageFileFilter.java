/*
 * A FileFilter for folder listings that keeps regular files whose names end in one of the listed
 * image extensions; folders never pass.
 */
package prirelor.gmmp.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts image files (by extension) that can serve as album art.
 */
public class ImageFileFilter implements FileFilter {
    public static final String[] extensions = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    @Override
    public boolean accept(File file) {
        return file.isFile() && StringUtil.hasExtensionIn(file.getName(), extensions);
    }
}
