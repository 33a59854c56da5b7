/*
 * Checks both forms of TagFormatter.format. Given track fields, it fills the template tokens.
 * Given a Context, it replaces each token with its string-resource name, as a preview.
 */
package prirelor.gmmp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The custom metadata and widget line templates (%ar%, %tr%, ...).
 */
@RunWith(RobolectricTestRunner.class)
public class TagFormatterTest {

    @Test
    public void fillsTheTrackTokensAndLeavesTheOthers() {
        // Duration 125 becomes 02:05, that is 2 minutes and 5 seconds. The extension of song.flac
        // shows as FLAC, and track number 3 and year 1999 appear as plain numbers.
        String text = TagFormatter.format("%tn%) %tr% - %ar% [%al%, %yr%] (%du%) %ext% %fl% %ra%",
                "Artist", "", "Title", 3, 125, "", null, "song.flac", "Folder", "Album", "Rock", 1999, "");

        // An empty album artist shows the artist; %ra% is left for the now playing screen.
        assertEquals("3) Title - Artist [Album, 1999] (02:05) FLAC Folder %ra%", text);
        assertEquals("Artist", TagFormatter.format("%aa%", "Artist", "", "", 0, 0, "", null, "", "", "", "", 0, ""));
    }

    @Test
    public void previewShowsTheTokenNames() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String expected = context.getString(prirelor.gmmp.classic.R.string.artist) + " - "
                + context.getString(prirelor.gmmp.classic.R.string.album);

        // The preview puts the localized artist and album strings in place of %ar% and %al% and
        // keeps the " - " between them.
        assertEquals(expected, TagFormatter.format(context, "%ar% - %al%"));
    }
}
