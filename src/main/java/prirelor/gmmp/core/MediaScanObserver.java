/*
 * A content observer registered after an initial-scan preference change. On a change, it
 * unregisters and clears the service's wakeLockObserver so later changes do not fire it again,
 * then queues MediaScanTask on the service task thread.
 */
package prirelor.gmmp.core;

import android.database.ContentObserver;
import android.os.Handler;

class MediaScanObserver extends ContentObserver
{
  final MusicServicePrefListener outer;

  MediaScanObserver(MusicServicePrefListener outer, Handler handler)
  {
    super(handler);
    this.outer = outer;
  }


  @Override
  public void onChange(boolean selfChange)
  {
    MediaScanTask mediaScan = new MediaScanTask(this);
    if (this.outer.service.wakeLockObserver != null) {
      this.outer.service.getContentResolver().unregisterContentObserver(this.outer.service.wakeLockObserver);
    }
    this.outer.service.wakeLockObserver = null;
    this.outer.service.runOnTaskThread(mediaScan);
  }
}
