/*
 * Orders File objects by FileSorter's sort order first. When that returns the -99 sentinel, it
 * falls back to last-modified time, oldest first.
 */
package prirelor.gmmp.util;

import java.io.File;
import java.util.Comparator;

final class FileDateComparator implements Comparator
{
  @Override
  public int compare(Object o, Object o1)
  {
    return compareByDate((File) o, (File) o1);
  }

  public int compareByDate(File file1, File file2)
  {
    int fileComparison = FileSorter.compareBySortOrder(file1, file2);
    // -99: the sort order did not decide
    if (fileComparison != -99) {
      return fileComparison;
    }
    // A file that does not exist reports 0, so it sorts before every existing file.
    return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
  }
}
