/*
 * Callbacks that MusicServiceConnection fires when MusicService connects or disconnects.
 */
package prirelor.gmmp.core;

public interface MusicServiceListener
{
  public void onConnected(MusicService service);

  public void onDisconnected();
}
