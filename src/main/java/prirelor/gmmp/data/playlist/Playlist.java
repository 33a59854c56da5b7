/*
 * Common contract for playlist files: load, tracks, validity and clearing.
 */
package prirelor.gmmp.data.playlist;

import java.io.File;
import java.util.ArrayList;

public interface Playlist {
    void clear();

    File getFile();

    ArrayList getTracks();

    boolean isValid();

    void load(String str);
}
