/*
 * Completion hook passed through the dialog listeners to StoragePermissions, which calls
 * onComplete.
 */
package prirelor.gmmp.util;

public interface Callback {

    void onComplete();

}
