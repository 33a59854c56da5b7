/*
 * A plain field holder with no logic; code in this package reads and writes its four fields
 * directly.
 */
package prirelor.gmmp.adapters;

/**
 * A browser file row's cached details, filled by FileInfoLoader.
 */
class FileInfoHolder {
    String name;
    String extension;
    String size;
    boolean hasCuesheet;
}
