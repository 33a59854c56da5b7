package prirelor.gmmp.events;

import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.util.Logger;

import java.util.Locale;

public class VoiceSearchEvent {
    /**
     * Fields start empty, but the bundle branch may set them to null for missing extras.
     */
    private String artist = "";
    private String album = "";
    private String title = "";
    private String genre = "";
    private String query = "";
    private String type;

    /**
     * @param query  unstructured search query
     * @param bundle structured search data (may be null)
     */
    public VoiceSearchEvent(String query, Bundle bundle) {
        // Normalized first, so a query holding only the removed phrase counts as empty.
        this.query = normalizeQuery(query);

        if (TextUtils.isEmpty(this.query)) {
            // if the query is empty then this is a general voice search; totally valid
            this.type = "any";
        } else if (bundle != null) {
            // Voice search with a structured query
            title = bundle.getString(MediaStore.EXTRA_MEDIA_TITLE);
            // Bundle.getString returns null for a missing extra, so any of these fields may become
            // null.
            artist = bundle.getString(MediaStore.EXTRA_MEDIA_ARTIST);
            album = bundle.getString(MediaStore.EXTRA_MEDIA_ALBUM);
            type = bundle.getString(MediaStore.EXTRA_MEDIA_FOCUS);
            genre = bundle.getString(MediaStore.EXTRA_MEDIA_GENRE);

            // Only a genre focus gets a fallback; other focuses keep their fields as given.
            if (TextUtils.equals(type, MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE)) {
                // a genre search without a genre falls back to the query
                if (TextUtils.isEmpty(genre)) {
                    genre = this.query;
                }
            }
        } else {
            // The user provided generic string (e.g. 'paint it black')
            // We can do what we want with it, we'll treat it the same as the unstructured query.
            type = "vnd.android.cursor.item/*";
        }
    }

    public VoiceSearchEvent(Bundle bundle) {
        // The bundle must not be null here; the query comes from its "query" extra.
        this(bundle.getString("query"), bundle);
    }

    /**
     * Lower-cases the query and removes the "on prirelor music player" segment.
     *
     * @param query request query
     * @return clean query
     */
    private static String normalizeQuery(String query) {
        // Lower-casing comes first so the phrase is removed in any case; Locale.US keeps the
        // result the same in every device locale. Example: " Paint It Black " becomes "paint it
        // black".
        query = query != null ? query.toLowerCase(Locale.US) : "";
        query = query.replace("on prirelor music player", "");
        return query.trim();
    }

    /**
     * Helper method to publish voice search event built for the search query and intent extras.
     *
     * @param query  unstructured search query
     * @param bundle structured search data (may be null)
     */
    public static void post(String query, Bundle bundle) {
        EventBus.getDefault().post(new VoiceSearchEvent(query, bundle));
    }

    /**
     * Helper method to publish voice search event built for the intent.
     *
     * @param intent structured search data
     */
    public static void post(Bundle intent) {
        EventBus.getDefault().post(new VoiceSearchEvent(intent));
    }

    public void logNoMatch() {
        int matchType = -1;
        // Type "any" and any other unlisted type leave matchType at -1 and log as unrecognized.
        switch (String.valueOf(getType())) {
            case MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE:
                matchType = 0;
                break;
            case MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE:
                matchType = 1;
                break;
            case MediaStore.Audio.Media.ENTRY_CONTENT_TYPE:
                matchType = 2;
                break;
            case MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE:
                matchType = 3;
                break;
            case "vnd.android.cursor.item/*":
                matchType = 4;
                break;
        }
        switch (matchType) {
            case 0: //artist
                Logger.error("VoiceSearchEvent", String.format("No artists matched '%s'", getArtist()));
                break;
            case 1: //album
                Logger.error("VoiceSearchEvent", String.format("No album matched '%s - %s'", getArtist(), getAlbum()));
                break;
            case 2: //song
                Logger.error("VoiceSearchEvent", String.format("No song matched '%s - %s'", getArtist(), getTitle()));
                break;
            case 3: //genre
                Logger.error("VoiceSearchEvent", String.format("No genres matched '%s'", getGenre()));
                break;
            case 4: //any
                Logger.error("VoiceSearchEvent", String.format("No matches for unstructured query '%s'", getQuery()));
                break;
            default:
                Logger.error("VoiceSearchEvent", String.format("Unrecognized voice search: %s %s %s %s %s", getType(), getArtist(), getAlbum(), getTitle(), getGenre()));
                break;
        }

        // Every no-match is also logged as an exception carrying the full event text.
        Logger.exception("VoiceSearchEvent", new VoiceSearchException(toString()));
    }

    public String getType() {
        return type;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getTitle() {
        return title;
    }

    public String getGenre() {
        return genre;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String toString() {
        return String.format("Voice search [type: %s artist: %s album: %s trackname: %s genre: %s query: %s]",
                getType(), getArtist(), getAlbum(), getTitle(), getGenre(), getQuery());
    }
}
