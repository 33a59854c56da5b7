/*
 * Checks that smart playlist rules on the added date split the library around a cutoff. setUp tags
 * and scans two tracks, then gives only the "old" track an added time in March 2001 through
 * MediaLibraryIngest. `added` builds a one-rule smart playlist with a 2010 cutoff and runs it
 * against the library. The test expects the old track alone before the cutoff and the recent one
 * alone after it.
 */
package prirelor.gmmp.data.scanner;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;
import prirelor.gmmp.data.playlist.SmartRule;
import prirelor.gmmp.data.query.SmartPlaylistCursorRequest;
import prirelor.gmmp.data.track.TrackItem;

/** The "before" and "after" date rules pick the tracks added before or after the date. */
@RunWith(RobolectricTestRunner.class)
public class SmartPlaylistRuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's application context, used for the library, the ingest and the locale date
     * format.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MusicDatabaseSource library;
    private File old;
    private File recent;

    @Before
    public void setUp() throws Exception {
        library = TestLibrary.open(context);
        File music = tmp.newFolder("Music");
        // Both files share artist and genre but sit in separate folders with separate albums, so
        // only the added date tells them apart.
        old = AudioFiles.tagged(new File(music, "A"), "01.wav", 2, "Band", "Old", "Old song", 1, 2000, "Rock");
        recent = AudioFiles.tagged(new File(music, "B"), "01.wav", 2, "Band", "New", "New song", 1, 2020, "Rock");
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);

        // Calendar.set changes only year, month and day and keeps the current time of day, so the
        // added time is some moment on 1 March 2001.
        Calendar added = Calendar.getInstance();
        added.set(2001, Calendar.MARCH, 1);
        MediaLibraryIngest ingest = new MediaLibraryIngest(context);
        // Only the old track gets an explicit added time here; the recent one keeps whatever the
        // scan gave it, which the test expects to be after 2010.
        ingest.updateTrackStats(old.getAbsolutePath(), 0f, 0, 0, added.getTimeInMillis());
        // The ingest is closed once its single update is done; later reads go through `library`.
        ingest.close();
    }

    @After
    public void tearDown() {
        // DataManager is a singleton that outlives each test, so its database is set back to null
        // after every test.
        DataManager.getInstance().setDatabase(null);
    }

    /**
     * Builds a smart playlist holding one DATE_ADDED rule with the given operator and returns the
     * tracks it selects from the library.
     */
    private ArrayList<TrackItem> added(int operator) {
        Calendar date = Calendar.getInstance();
        date.set(2010, Calendar.JANUARY, 1);
        // The cutoff is formatted with the device's locale date format, the same form a date typed
        // into the rule would take.
        String value = android.text.format.DateFormat.getDateFormat(context).format(date.getTime());
        ArrayList<SmartRule> rules = new ArrayList<>();
        rules.add(new SmartRule(SmartRule.DATE_ADDED, operator, value, 0));
        SmartPlaylistFile playlist = new SmartPlaylistFile("Added", 0, true, 0, true, rules);
        return library.getSongs(context, SmartPlaylistCursorRequest.smartPlaylist(context, playlist));
    }

    @Test
    public void beforeAndAfterDateRulesMatchTheirNames() {
        ArrayList<TrackItem> before = added(SmartRule.BEFORE_DATE);
        assertEquals(1, before.size());
        // TrackItem.toString is compared with the absolute path, so each result is matched to its
        // file.
        assertEquals(old.getAbsolutePath(), before.get(0).toString());

        ArrayList<TrackItem> after = added(SmartRule.AFTER_DATE);
        assertEquals(1, after.size());
        assertEquals(recent.getAbsolutePath(), after.get(0).toString());
    }
}
