package prirelor.gmmp.core;

/**
 * Implemented by components that expose a connection to MusicService.
 */
public interface MusicServiceProvider
{
  /**
   * Returns an instance of a MusicServiceConnection
   *
   * @return MusicServiceConnection instance that can be connected to a MusicService
   */
  public MusicServiceConnection getServiceConnection();
}
