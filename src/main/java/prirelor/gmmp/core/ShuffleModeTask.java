/*
 * Applies a shuffle mode parsed from preferences on the service task thread. A mode equal to the
 * service's current one is ignored; otherwise the mode is set, playback advances and the current
 * track is posted as selected.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.SongSelectedEvent;

class ShuffleModeTask implements Runnable
{
  final MusicServicePrefListener outer;
  final int mode;

  ShuffleModeTask(MusicServicePrefListener musicServicePrefListener, int _mode)
  {
    this.outer = musicServicePrefListener;
    this.mode = _mode;
  }

  @Override
  public void run()
  {
    if (this.mode != outer.service.shuffleMode) {
      this.outer.service.setShuffleMode(this.mode);
      this.outer.service.skipToNextTrackAndPlay();
      SongSelectedEvent.post(outer.service.queue.getCurrentTrack());
    }
  }
}
