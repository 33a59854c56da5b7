/*
 * Sorts SmartPlaylistFile entries in descending order by three keys in turn: playlist name
 * ignoring case, then FileSorter's sort order of their files, then file name. Each comparison
 * swaps its operands so that larger values come first.
 */
package prirelor.gmmp.util;

import prirelor.gmmp.data.playlist.SmartPlaylistFile;

import java.io.File;
import java.util.Comparator;

final class TrackComparator implements Comparator {

  @Override
  public int compare(Object o, Object o1) {
    return compareTracks((SmartPlaylistFile) o, (SmartPlaylistFile) o1);
  }

  public int compareTracks(SmartPlaylistFile playlist1, SmartPlaylistFile playlist2) {
    // Example: for "alpha" and "Beta" this returns a positive value, so "Beta" sorts first.
    int cmp = playlist2.getName().compareToIgnoreCase(playlist1.getName());
    if (cmp != 0) {
      return cmp;
    }
    File file1 = playlist1.getFile();
    File file2 = playlist2.getFile();
    int fileComparison = FileSorter.compareBySortOrder(file2, file1);
    // -99: the sort order did not decide
    if (fileComparison != -99) {
      return fileComparison;
    }
    return file2.getName().compareToIgnoreCase(file1.getName());
  }

}
