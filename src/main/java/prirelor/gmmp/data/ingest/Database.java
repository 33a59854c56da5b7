package prirelor.gmmp.data.ingest;

/**
 * Storage operations used by the ingest package; the id taken by the update methods and hasAlbum
 * is a long row id.
 */
public interface Database {
  void refreshAlbums();

  void clearTracks();

  void beginTransaction();

  void rebuildAlbums();

  void endTransaction();

  boolean hasAlbum(long albumId);

  long findOrCreateAlbum(String album, int year, String albumArtworkPath, String artist, String albumArtist);

  void close();

  void setTransactionSuccessful();

  void rebuild();

  void reset();

  void updateGenre(long genreId, String genre);

  void updateArtist(long artistId, String artist);

  /**
   * Boxed parameters here and in updateSong can be null, unlike the primitive year in
   * findOrCreateAlbum.
   */
  void updateAlbum(long albumId, String artist, String albumArtist, String album, Integer albumYear);

  void updateSong(long trackId, String trackName, String artist, String genre, Integer trackNo, Integer trackYear, Integer discNo, Long albumId);
}
