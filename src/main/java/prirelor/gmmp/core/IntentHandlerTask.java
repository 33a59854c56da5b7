/*
 * A Runnable that runs the service's license check and then handles the given intent, in that
 * order, on whichever thread runs it.
 */
package prirelor.gmmp.core;

import android.content.Intent;

class IntentHandlerTask implements Runnable
{
  final MusicService service;
  final Intent intent;

  IntentHandlerTask(MusicService musicService, Intent intent2)
  {
    this.service = musicService;
    this.intent = intent2;
  }

  @Override
  public void run()
  {
    this.service.checkLicense();
    this.service.handleIntent(this.intent);
  }
}
