/*
 * Builds single-row SQL lookups that map spoken names to library ids: a song id, an album id, an
 * artist id or a genre id. Each factory names the query, requests a limit of 1, and chooses
 * between two LIKE patterns. When exact is set, the input is rewritten by escapeLikePattern into a
 * loose wildcard pattern; otherwise the text is bound as given, so LIKE compares the whole value
 * unless the caller's text contains % or _.
 */
package prirelor.gmmp.data.query;

public class VoiceSearchQuery extends CursorRequest
{
    public VoiceSearchQuery()
    {
    }

    /**
     * With a non-null artistName, the track must also be credited to a matching artist through
     * artist_tracks; with a null one, the artist is ignored. trackName is always used, and in
     * exact mode a null value would fail at escapeLikePattern's trim.
     */
    public static VoiceSearchQuery searchVoiceTracks(String artistName, String trackName, boolean exact)
    {
        VoiceSearchQuery query = new VoiceSearchQuery();
        query.setName("search.voice.track");
        // Only the first match is wanted, so the limit is set to 1 before any SQL is chosen.
        query.setLimit(1L);

        if (exact)
        {
            if (artistName != null)
            {
                // The albums join adds no filter, but as an inner join it keeps only tracks whose
                // album_id has a row in albums.
                query.setQuery("SELECT DISTINCT tracks.song_id AS _id FROM tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id INNER JOIN albums ON albums.album_id = tracks.album_id WHERE artist LIKE ? AND track_name LIKE ?",
                        new String[] {escapeLikePattern(artistName), escapeLikePattern(trackName)});                
            }
            else
            {
                query.setQuery("SELECT DISTINCT tracks.song_id AS _id FROM tracks WHERE track_name LIKE ?",
                        new String[] {escapeLikePattern(trackName)});
            }
        }
        else
        {
            if (artistName != null)
            {
                query.setQuery("SELECT DISTINCT tracks.song_id AS _id FROM tracks INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id INNER JOIN albums ON albums.album_id = tracks.album_id WHERE artist LIKE ? AND track_name LIKE ?",
                        new String[] {artistName, trackName});                
            }
            else
            {
                query.setQuery("SELECT DISTINCT tracks.song_id AS _id FROM tracks WHERE track_name LIKE ?",
                        new String[] {trackName});
            }
        }
        
        return query;
    }
    
    /**
     * Matches albums through their album artist in albumartist_albums; in exact mode both names
     * must be non-null because escapeLikePattern trims them.
     */
    public static VoiceSearchQuery searchVoiceAlbums(String artistName, String albumName, boolean exact)
    {
        VoiceSearchQuery query = new VoiceSearchQuery();
        query.setName("search.voice.genre");
        query.setLimit(1L);

        if (exact)
        {
            query.setQuery("SELECT DISTINCT albums.album_id AS album_id FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id INNER JOIN albums ON albums.album_id = albumartist_albums.album_id WHERE artists.artist LIKE ? AND albums.album LIKE ?",
                    new String[] {escapeLikePattern(artistName), escapeLikePattern(albumName)});
        }
        else
        {
            query.setQuery("SELECT DISTINCT albums.album_id AS album_id FROM albumartist_albums INNER JOIN artists ON albumartist_albums.artist_id = artists.artist_id INNER JOIN albums ON albums.album_id = albumartist_albums.album_id WHERE artists.artist LIKE ? AND albums.album LIKE ?",
                    new String[] {artistName, albumName});
        }

        return query;
    }
    
    /**
     * Reads artist_id straight from artists with no joins; artistName must be non-null in exact
     * mode.
     */
    public static VoiceSearchQuery searchVoiceArtists(String artistName, boolean exact)
    {
        VoiceSearchQuery query = new VoiceSearchQuery();
        query.setName("search.voice.artist");
        query.setLimit(1L);

        if (exact)
        {
            query.setQuery("SELECT DISTINCT artist_id FROM artists WHERE artists.artist LIKE ?",
                    new String[] {escapeLikePattern(artistName)});
        }
        else
        {
            query.setQuery("SELECT DISTINCT artist_id FROM artists WHERE artists.artist LIKE ?",
                    new String[] {artistName});
            
        }
        return query;
    }

    /**
     * Reads genre_id straight from genres by name; genreName must be non-null in exact mode.
     */
    public static VoiceSearchQuery searchVoiceGenres(String genreName, boolean exact)
    {
        VoiceSearchQuery query = new VoiceSearchQuery();
        query.setName("search.voice.genre");
        query.setLimit(1L);

        if (exact)
        {
            query.setQuery("SELECT DISTINCT genre_id FROM genres WHERE genre LIKE ?",
                    new String[] {escapeLikePattern(genreName)});
        }
        else
        {
            query.setQuery("SELECT DISTINCT genre_id FROM genres WHERE genre LIKE ?",
                    new String[] {genreName});
        }

        return query;
    }
    
    // turns every non-word character into a wildcard, appends a trailing wildcard and collapses repeated wildcards
    private static final String escapeLikePattern(String value)
    {
        // Example: in "Guns N' Roses" the spaces and the apostrophe become %, giving
        // Guns%N%%Roses; the appended % gives Guns%N%%Roses%, and the collapse leaves
        // Guns%N%Roses%. The underscore is listed explicitly because \W treats it as a word
        // character.
        return String.format("%s%%", value.trim().replaceAll("[\\W_]", "%")).replaceAll("(%)\\1+", "%");
    }

}
