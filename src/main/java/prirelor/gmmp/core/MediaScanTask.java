/*
 * Runs on the service task thread after a library change. If the queue is empty, it asks the
 * database for the saved selection; if one exists, it enqueues it and tells the service the track
 * changed.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.track.TrackItem;

class MediaScanTask implements Runnable
{
  final MediaScanObserver observer;

  MediaScanTask(MediaScanObserver outer)
  {
    this.observer = outer;
  }

  @Override
  public void run()
  {
    if (this.observer.outer.service.queue.getTrackCount() == 0) {
      TrackItem track = DataManager.getInstance().getDatabase().getSelection(this.observer.outer.service);
      if (track != null) {
        this.observer.outer.service.enqueueTrack(track);
        this.observer.outer.service.onTrackChanged();
      }
    }
  }
}
