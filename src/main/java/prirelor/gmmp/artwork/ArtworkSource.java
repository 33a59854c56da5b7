/*
 * Contract for an artwork lookup: set the network type, search by artist, then read the found
 * flag, results and source path.
 */
package prirelor.gmmp.artwork;

import java.util.ArrayList;

public interface ArtworkSource {

    public void setNetworkType(int networkType);

    public void search(String artist);

    public boolean isFound();

    public ArrayList getResults();

    public String getSourcePath();

}
