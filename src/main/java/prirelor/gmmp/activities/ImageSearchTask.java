/*
 * Runs one artwork source's search for the activity's searchTerm. A found result is posted to the
 * UI thread through SearchResultUiUpdater, which reads this task's searcher, position and activity
 * back from it. A failed search is only logged.
 */
package prirelor.gmmp.activities;

import prirelor.gmmp.artwork.ArtworkSource;
import prirelor.gmmp.util.Logger;

class ImageSearchTask implements Runnable {
  final ArtworkSource searcher;
  final int position;
  final ImageSelectorActivity activity;

  ImageSearchTask(ImageSelectorActivity activity, ArtworkSource searcher, int position) {
    this.activity = activity;
    this.searcher = searcher;
    this.position = position;
  }

  @Override
  public void run() {
    this.searcher.search(this.activity.searchTerm);
    if(this.searcher.isFound()) {
      this.activity.runOnUiThread(new SearchResultUiUpdater(this));
    } else {
      Logger.warn("ImageSelectorActivity", "Image Search Failed");
    }
  }
}
