/*
 * Runs several artwork sources in list order as if they were one. The network type is forwarded to
 * each source, and the results of every source that reports a hit are merged. With stopOnFirst
 * set, the first source that yields any results ends the search.
 */
package prirelor.gmmp.artwork;

import java.util.ArrayList;
import java.util.List;

public class CompositeArtworkSource implements ArtworkSource {

    private boolean stopOnFirst = false;
    private List<ArtworkSource> sources;

    private boolean found = false;
    private List results = new ArrayList();

    public CompositeArtworkSource(boolean stopOnFirst, List<ArtworkSource> sources) {
        this.sources = sources;
        this.stopOnFirst = stopOnFirst;
    }

    @Override
    public void setNetworkType(int networkType) {
        for (ArtworkSource src: sources) {
            src.setNetworkType(networkType);
        }
    }

    @Override
    public void search(String artist) {
        for (ArtworkSource src: sources) {
            src.search(artist);

            // A source counts only if it reports found and also returns a non-empty list. A found
            // source with zero results is passed over and the next one is tried.
            if (src.isFound() && (src.getResults().size() > 0)) {
                results.addAll(src.getResults());

                found = true;

                if (stopOnFirst) {
                    break;
                }
            }
        }
    }

    @Override
    public boolean isFound() {
        return found;
    }

    @Override
    public ArrayList getResults() {
        // Callers get a copy, so changing it does not alter the merged list.
        return new ArrayList(results);
    }

    @Override
    public String getSourcePath() {
        return "";
    }
}
