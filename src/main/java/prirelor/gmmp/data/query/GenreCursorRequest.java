/*
 * Builds the request that lists every genre by name and id, ordered by the genre sort preference
 * and with no bind arguments. A GenreStatsQuery handler is attached to the request.
 */
package prirelor.gmmp.data.query;

import android.content.Context;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.filter.GenreStatsQuery;

public class GenreCursorRequest extends CursorRequest {
    public static GenreCursorRequest allGenres(Context context) {
        GenreCursorRequest cursorRequest = new GenreCursorRequest();

        cursorRequest.setName("genre.all");
        cursorRequest.setQuery(String.format("SELECT DISTINCT genre, genre_id AS _id FROM genres ORDER BY %s", getSortOrder(context, R.array.sort_order_by_genre, "lib_genre_sort2", "0")), null);
        cursorRequest.setHandler(new GenreStatsQuery());

        return cursorRequest;
    }

}
