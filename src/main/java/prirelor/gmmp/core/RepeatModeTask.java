/*
 * Run on the service task thread when the repeat preference changes. It calls
 * skipToNextTrackAndPlay, then posts the queue's current track as selected.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.SongSelectedEvent;

class RepeatModeTask implements Runnable
{
  final MusicServicePrefListener outer;

  RepeatModeTask(MusicServicePrefListener musicServicePrefListener)
  {
    this.outer = musicServicePrefListener;
  }

  @Override
  public void run()
  {
    this.outer.service.skipToNextTrackAndPlay();
    SongSelectedEvent.post(outer.service.queue.getCurrentTrack());
  }
}
