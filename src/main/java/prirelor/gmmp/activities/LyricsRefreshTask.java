/*
 * Runnable that calls LyricsActivity.showLyrics when run, so the refresh can be passed wherever a
 * Runnable is accepted.
 */
package prirelor.gmmp.activities;

class LyricsRefreshTask implements Runnable {
  final LyricsActivity activity;

  LyricsRefreshTask(LyricsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.showLyrics();
  }
}
