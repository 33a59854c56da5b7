/*
 * A FileFilter for listing files, which hands the extension test to StringUtil.hasExtensionIn.
 */
package prirelor.gmmp.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files (not folders) whose extension is one of the given ones, in any case.
 */
public class FileExtensionFilter implements FileFilter {
    private final String[] extensions;

    public FileExtensionFilter(String[] extensions) {
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        // isFile is checked first, so folders and missing paths are rejected without looking at
        // the name.
        return file.isFile() && StringUtil.hasExtensionIn(file.getName(), extensions);
    }
}
