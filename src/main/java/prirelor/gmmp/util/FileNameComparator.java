/*
 * Puts directories before plain files, and orders names within each group ignoring case, so "b"
 * comes before "C".
 */
package prirelor.gmmp.util;

import java.io.File;
import java.util.Comparator;

final class FileNameComparator implements Comparator
{
  @Override
  public int compare(Object o, Object o1)
  {
    return compareFiles((File) o, (File) o1);
  }

  public int compareFiles(File file1, File file2)
  {
    // The same reference gives 0 at once, skipping the isDirectory calls, which query the file
    // system.
    if (file1 == file2) {
      return 0;
    }
    if (file1.isDirectory()) {
      if (file2.isDirectory()) {
        return file1.getName().compareToIgnoreCase(file2.getName());
      }
      return -1;
    }
    if (file2.isDirectory()) {
      return 1;
    }
    return file1.getName().compareToIgnoreCase(file2.getName());
  }
}
