package prirelor.gmmp.data.ingest;

/**
 * Storage operations used by the ingest package; the id taken by the update methods and hasTrack
 * is a long row id.
 */
public interface Database {
  void beginTransaction2();

  void clearTracks();

  void close();

  void endTransaction2();

  void flush();

  boolean hasTrack(long id);

  long insertFile(String path, int year, String album, String artist, String title);

  void open();

  void optimize();

  void rebuild();

  void reset();

  void updateFilePath(long id, String path);

  void updateTitle(long id, String title);

  /**
   * Boxed parameters here and in updateTrackDetails can be null, unlike the primitive year in
   * insertFile.
   */
  void updateTrack(long id, String artist, String album, String title, Integer trackNo);

  void updateTrackDetails(long id, String artist, String album, String title, Integer year, Integer trackNo, Integer discNo, Long duration);
}
