/*
 * Callback that ViewUtil.confirmDelete invokes with the file to delete.
 */
package prirelor.gmmp.util;

import java.io.File;

public interface FileDeleteCallback {
   void deleteFile(File file);
}
