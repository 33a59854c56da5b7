/*
 * A two-method contract: one call switches the picker state and the other reads it.
 */
package prirelor.gmmp.adapters.library;

/**
 * A list adapter whose rows can show a picker (the queue's edit mode with drag handles).
 */
public interface LibraryAdapter {
    void toggleShowPicker();

    boolean isShowPicker();
}
