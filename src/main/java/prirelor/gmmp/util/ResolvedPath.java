/*
 * Holds the result of FileUtils.resolvePath, which pairs a null file with count 0; both fields are
 * public and can be changed.
 */
package prirelor.gmmp.util;

import java.io.File;

/**
 * A playlist entry resolved to a file on this device: the file found (null when none) and how
 * many trailing name parts of the entry the found path matched.
 */
public class ResolvedPath {
    public File file;
    public int count;

    public ResolvedPath(File file, int count) {
        this.file = file;
        this.count = count;
    }
}
