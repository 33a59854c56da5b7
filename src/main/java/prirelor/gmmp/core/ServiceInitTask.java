/*
 * Startup work for MusicService: registers the media session manager if present, creates
 * MediaStoreSync, posts the queue's current track and index as events, and only then calls
 * skipToNextTrackAndPlay.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.data.mediastore.MediaStoreSync;
import prirelor.gmmp.events.ModeEvent;
import prirelor.gmmp.events.SongEvent;

class ServiceInitTask implements Runnable
{
  final MusicService service;

  ServiceInitTask(MusicService musicService)
  {
    this.service = musicService;
  }

  @Override
  public void run()
  {
    if (this.service.mediaSession != null) {
      this.service.mediaSession.register();
    }
    this.service.mediaStoreSync = new MediaStoreSync(this.service);
    int currentIndex = this.service.queue.getCurrentIndex();

    SongEvent.post(this.service.queue.getTrack(currentIndex));
    ModeEvent.post(currentIndex);
    this.service.skipToNextTrackAndPlay();
  }
}
