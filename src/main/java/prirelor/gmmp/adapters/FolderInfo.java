/*
 * A plain field holder with no logic; code in this package reads and writes the three strings
 * directly.
 */
package prirelor.gmmp.adapters;

/**
 * A browser folder row's cached texts: the name and the counts of music files and subfolders.
 */
class FolderInfo {
    String name;
    String fileText;
    String folderText;
}
