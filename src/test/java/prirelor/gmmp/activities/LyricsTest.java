/*
 * Scans tagged WAVs into a fresh test library and asks LyricsManager for a track's lyrics the way
 * the row menus do, starting from a themed host activity. The intent it starts is then used to
 * build LyricsActivity. Assertions read the HTML last loaded into the lyrics WebView through its
 * shadow, because Robolectric does not render it. The host and lyrics controllers are fields so
 * that tearDown can destroy them, clear sticky events and detach the library from DataManager,
 * leaving no state behind for the next test.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.LyricsManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.SongEvent;

/**
 * Lyrics asked for a library track as the row menus ask (LyricsManager), the lyrics
 * screen started with the extras sent, LRC lyrics put in time order, the fallback when the track
 * has no lyrics and no lyrics app is installed, and the now-playing lyrics following the song.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private MusicDatabaseSource library;
    private File music;
    private ActivityController<?> host;
    private ActivityController<LyricsActivity> lyrics;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before any test, so the scan and the screens run as
        // they would once the user has allowed storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same library object that scan() later queries for song ids.
        library = TestLibrary.open(app);
        music = tmp.newFolder("Music");
    }

    @After
    public void tearDown() {
        if (lyrics != null) {
            lyrics.pause().stop().destroy();
        }
        if (host != null) {
            host.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        // Detaching the database from the DataManager singleton keeps this test's library from
        // being seen by the next test.
        DataManager.getInstance().setDatabase(null);
    }

    /** A tagged WAV; lyrics go in through jaudiotagger, as the app's Tag only reads them. */
    private File track(String name, String title, String words) throws Exception {
        // When words is null the file keeps no lyrics field; the no-lyrics test depends on that.
        File f = AudioFiles.tagged(music, name, 1, "Band", "Alb", title, 1, 2004, "Rock");
        if (words != null) {
            AudioFile audio = AudioFileIO.read(f);
            audio.getTag().setField(FieldKey.LYRICS, words);
            audio.commit();
        }
        return f;
    }

    private long scan(File f) throws Exception {
        // Every call rescans the whole Music folder, so all tracks written so far are in the
        // library. If the path was not scanned, the cursor is empty and getLong fails instead of
        // returning an id.
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
        Cursor c = library.rawQuery("SELECT song_id FROM tracks WHERE track_uri = ?", new String[]{f.getAbsolutePath()});
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** The screen the row menus run in: a themed activity of the app (help stands in for main). */
    private Activity host() {
        // Kept in the host field so that tearDown destroys it.
        host = Robolectric.buildActivity(HelpActivity.class).setup();
        return (Activity) host.get();
    }

    private String page(LyricsActivity a) {
        // Returns the HTML handed to loadDataWithBaseURL, which is the last page the activity
        // built.
        return shadowOf((WebView) a.findViewById(R.id.lyrics_webview)).getLastLoadDataWithBaseURL().data;
    }

    private LyricsActivity show(Intent intent) {
        lyrics = Robolectric.buildActivity(LyricsActivity.class, intent).setup();
        return lyrics.get();
    }

    @Test
    public void embeddedLyricsOfALibraryTrackAreShown() throws Exception {
        // The title and lyrics hold characters that must be escaped: & must appear as &amp;, < and
        // > as &lt; and &gt;, and the newline as <br>.
        long id = scan(track("01.wav", "Song & Dance", "First line\nSecond <line>"));
        Activity from = host();

        // true means lyrics were found and the lyrics screen was started from the host; the
        // no-lyrics test below gets false for the same call.
        assertTrue(LyricsManager.showLyricsForTrackId(from, id, false));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LyricsActivity.class.getName(), intent.getComponent().getClassName());

        String page = page(show(intent));
        assertTrue(page, page.contains("Song &amp; Dance"));
        assertTrue(page, page.contains(">Band<"));
        assertTrue(page, page.contains("First line<br>Second &lt;line&gt;"));
    }

    @Test
    public void lrcLinesAreOrderedByTimeWithTagsStripped() {
        Intent intent = new Intent(app, LyricsActivity.class)
                .putExtra("lyrics", "[ar:Band]\n[00:02.00]two\n[00:01.00][00:03.00]one\nafter one")
                .putExtra("artist", "Band").putExtra("trackname", "T");
        String page = page(show(intent));
        // Traced: [ar:Band] is metadata and is dropped. "one" carries two timestamps, so it is
        // shown at 1 s and again at 3 s, and "two" at 2 s. The untimed "after one" comes right
        // after the 1 s copy of "one" only, which gives one, after one, two, one.
        assertTrue(page, page.contains("one<br>after one<br>two<br>one<br>"));
        assertFalse(page, page.contains("["));
    }

    @Test
    public void withoutLyricsOrALyricsAppTheUserIsOfferedTheAppOrTold() throws Exception {
        long id = scan(track("01.wav", "Quiet", null));
        Activity from = host();
        assertFalse(LyricsManager.showLyricsForTrackId(from, id, false));

        // the row menus then ask whether to search; yes finds no lyrics app and offers one
        LyricsManager.getInstance().searchLyricsForTrack(from, id, false);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button accepts the search. No lyrics app is installed here, so the search
        // ends by offering one.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // (a progress dialog shows while the search runs)
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button of the offer opens a VIEW intent whose data names the lyrics app's
        // package.
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.musixmatch.android.lyrify"));

        // a remembered "no" only tells that nothing was found
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_lyrics_search_ask", false).putBoolean("pref_lyrics_search_choice", false).commit();
        LyricsManager.getInstance().searchLyricsForTrack(from, id, false);
        assertEquals("Lyrics not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nowPlayingLyricsFollowThePlayingSong() throws Exception {
        File first = track("01.wav", "First", "la la");
        File second = track("02.wav", "Second", "do re mi");
        File silent = track("03.wav", "Silent", null);
        // The first song is posted before the screen opens, so the now-playing screen starts out
        // matched to it.
        SongEvent.post(new UriTrack(1, Uri.parse(first.getAbsolutePath())));
        LyricsActivity a = show(new Intent(app, LyricsActivity.class).putExtra("lyrics", "la la")
                .putExtra("artist", "Band").putExtra("trackname", "First").putExtra("nowplaying", true));

        SongEvent.post(new UriTrack(2, Uri.parse(second.getAbsolutePath())));
        // The page is rebuilt from the new song's embedded tag after the event arrives, so the
        // test polls rather than checking at once.
        waitFor(() -> page(a).contains("do re mi"));
        assertTrue(page(a).contains("Second"));

        SongEvent.post(new UriTrack(3, Uri.parse(silent.getAbsolutePath())));
        waitFor(() -> page(a).contains("Silent"));
        // A song without lyrics still gets its own page, with the title and the R.string.none
        // text.
        assertTrue(page(a), page(a).contains(a.getString(R.string.none)));
    }
}
