/*
 * Runs on the UI thread after a successful search. It shows the source path for the searched
 * position and fills the image pager with the searcher's results.
 */
package prirelor.gmmp.activities;

import prirelor.gmmp.adapters.ImagePagerAdapter;

class SearchResultUiUpdater implements Runnable {
  final ImageSearchTask parent;

  SearchResultUiUpdater(ImageSearchTask parent) {
    this.parent = parent;
  }

  @Override
  public void run() {
    // If the pager is null, the results are dropped and nothing changes.
    if(this.parent.activity.m_ImageSelectorPager != null) {
      this.parent.activity.setSourceInfo(this.parent.position, this.parent.searcher.getSourcePath());
      this.parent.activity.m_ImageSelectorPager.setAdapter(new ImagePagerAdapter(this.parent.activity, this.parent.searcher.getResults()));
    }

  }
}
