/*
 * Sorts names in descending order, ignoring case, by swapping the operands, so "b" comes after
 * "C". Directories still come before plain files.
 */
package prirelor.gmmp.util;

import java.io.File;
import java.util.Comparator;

final class ReverseFileNameComparator implements Comparator
{
  @Override
  public int compare(Object o, Object o1)
  {
    return compareFilesReversed((File) o, (File) o1);
  }

  public int compareFilesReversed(File file1, File file2)
  {
    if (file1 == file2) {
      return 0;
    }
    if (file1.isDirectory()) {
      if (file2.isDirectory()) {
        return file2.getName().compareToIgnoreCase(file1.getName());
      }
      // The directory-first rule is not reversed; only the name comparisons swap their operands.
      return -1;
    }
    if (file2.isDirectory()) {
      return 1;
    }
    return file2.getName().compareToIgnoreCase(file1.getName());
  }
}
