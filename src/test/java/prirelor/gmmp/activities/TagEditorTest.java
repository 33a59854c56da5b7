/*
 * Drives TagEditorActivity through the intent extras each editor type uses. Tests tick fields,
 * edit them and save, then read the result back from three places: the file's tags through Tag,
 * the library through raw SQL, and the MusicService queue. setUp grants storage access, opens the
 * test library and creates a temp Music folder, which scan() indexes. open() replaces any running
 * editor, so one instance is alive at a time. tearDown destroys the editor and service, clears
 * sticky EventBus events and detaches DataManager's database, so no state carries into the next
 * test.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.data.scanner.LibraryScanTest;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.util.Logger;

/**
 * The tag editor started with the extras its callers send (library rows: editor_type and
 * item_id; the folder browser: editor_type 4/5 and filename), fields checked and edited, menu save;
 * the files' tags, the library and the queue read back.
 */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private MusicDatabaseSource library;
    private File music;
    private ActivityController<TagEditorActivity> controller;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The editor writes into the temp files and the scanner reads them, so both storage
        // permissions are granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        library = TestLibrary.open(app);
        music = tmp.newFolder("Music");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        // Setting the database to null leaves no open handle from this test in the DataManager
        // singleton.
        DataManager.getInstance().setDatabase(null);
    }

    private void scan() throws Exception {
        LibraryScanTest.scan("prirelor.gmmp.filescanservice.scan", music);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query matches
     * nothing. The cursor is closed in finally, even if getString throws.
     */
    private String one(String sql, String... args) {
        Cursor c = library.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private long id(String sql, String... args) {
        // A query with no match gives null, and parseLong(null) throws NumberFormatException, so a
        // missing row fails the test right here.
        return Long.parseLong(one(sql, args));
    }

    /**
     * Library editors get item_id and browser editors get filename; when a filename is given,
     * itemId is not sent at all. Any previous editor is destroyed first so that tearDown only has
     * the latest controller to clean up. setup() runs the activity through create, start and
     * resume.
     */
    private TagEditorActivity open(int type, long itemId, String fileName) {
        Intent intent = new Intent(app, TagEditorActivity.class).putExtra("editor_type", type);
        if (fileName == null) {
            intent.putExtra("item_id", itemId);
        } else {
            intent.putExtra("filename", fileName);
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(TagEditorActivity.class, intent).setup();
        return controller.get();
    }

    private static EditText field(TagEditorActivity a, int id) {
        return a.findViewById(id);
    }

    /**
     * The checkbox is ticked before the text is set. The year test shows a field's text is enabled
     * only once its box is checked, and only checked fields are written.
     */
    private static void edit(TagEditorActivity a, int checkbox, int text, String value) {
        ((CheckBox) a.findViewById(checkbox)).setChecked(true);
        field(a, text).setText(value);
    }

    /** menu save, then the save task's thread and the dialog's dismissal on the main thread. */
    private static void save(TagEditorActivity a) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // The editor finishes once its save is done, so polling isFinishing waits out the
        // background write and the dialog dismissal.
        waitFor(a::isFinishing);
    }

    @Test
    public void trackEditorWritesOnlyCheckedFieldsAndRefreshesLibraryAndQueue() throws Exception {
        File f = AudioFiles.tagged(new File(music, "A"), "01.wav", 1, "Band", "Alb", "One", 1, 2004, "Rock");
        scan();
        long songId = id("SELECT song_id FROM tracks WHERE track_uri = ?", f.getAbsolutePath());
        service = Robolectric.buildService(MusicService.class).create();
        service.get().enqueueFile(f);
        waitFor(() -> service.get().getQueue().getTrackCount() == 1);
        boolean[] libraryChanged = {false};
        // The observer records the change notification the save sends on REFRESH_URI. With a null
        // handler, onChange runs directly on the notifying thread.
        app.getContentResolver().registerContentObserver(MusicLibraryLoader.REFRESH_URI, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        libraryChanged[0] = true;
                    }
                });

        // the now-playing and queue menus send editor_type 3 with the song id
        TagEditorActivity a = open(3, songId, null);
        assertEquals("One", field(a, R.id.tag_editor_trackname_text).getText().toString());
        assertEquals("2004", field(a, R.id.tag_editor_year_text).getText().toString());
        // Unchecked fields start disabled, as the year field here shows before its checkbox is
        // ticked.
        assertFalse(field(a, R.id.tag_editor_year_text).isEnabled());

        // The value has surrounding spaces; the tag and the database both read back "Uno", so
        // saved text is trimmed.
        edit(a, R.id.tag_editor_trackname_checkbox, R.id.tag_editor_trackname_text, " Uno ");
        edit(a, R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text, "2001");
        assertTrue(field(a, R.id.tag_editor_year_text).isEnabled());
        // The artist text is changed without ticking its box, so the file must keep "Band".
        field(a, R.id.tag_editor_artist_text).setText("Not checked");
        save(a);

        Tag tag = new Tag(f.getAbsolutePath());
        assertEquals("Uno", tag.getTrackName());
        assertEquals(2001, tag.getYear());
        assertEquals("Band", tag.getArtist());
        assertEquals("Alb", tag.getAlbum());
        assertEquals("Uno", one("SELECT track_name FROM tracks WHERE song_id = ?", "" + songId));
        assertEquals("2001", one("SELECT track_year FROM tracks WHERE song_id = ?", "" + songId));
        assertTrue(libraryChanged[0]);
        // The queue entry's title is refreshed asynchronously, so it is polled rather than
        // asserted at once.
        waitFor(() -> "Uno".equals(service.get().getQueue().getTrack(0).getTitle()));
    }

    @Test
    public void browserFileEditorFindsTheTrackByItsPath() throws Exception {
        File f = AudioFiles.tagged(new File(music, "A"), "01.wav", 1, "Band", "Alb", "One", 1, 2004, "Rock");
        scan();

        // editor_type 4 with a path: the track is found by track_uri, and the -1 id is never sent.
        TagEditorActivity a = open(4, -1, f.getAbsolutePath());
        assertEquals("Band", field(a, R.id.tag_editor_artist_text).getText().toString());
        edit(a, R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text, "New Alb");
        save(a);

        assertEquals("New Alb", new Tag(f.getAbsolutePath()).getAlbum());
        assertEquals("New Alb", one("SELECT album FROM albums JOIN tracks USING (album_id) WHERE track_uri = ?", f.getAbsolutePath()));
    }

    @Test
    public void albumAndFolderEditorsRetagEveryTrack() throws Exception {
        File dir = new File(music, "A");
        File f1 = AudioFiles.tagged(dir, "01.wav", 1, "Band", "Alb", "One", 1, 2004, "Rock");
        File f2 = AudioFiles.tagged(dir, "02.wav", 1, "Band", "Alb", "Two", 2, 2004, "Rock");
        scan();
        long albumId = id("SELECT album_id FROM albums WHERE album = ?", "Alb");

        // editor_type 2 with the album id applies the change to every track of that album, here
        // 01.wav and 02.wav.
        TagEditorActivity a = open(2, albumId, null);
        assertEquals("Alb", field(a, R.id.tag_editor_album_text).getText().toString());
        edit(a, R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text, "Album Two");
        save(a);
        assertEquals("Album Two", new Tag(f1.getAbsolutePath()).getAlbum());
        assertEquals("Album Two", new Tag(f2.getAbsolutePath()).getAlbum());
        assertEquals("Album Two", one("SELECT album FROM albums WHERE album_id = ?", "" + albumId));
        // The year was not checked, so it stays at 2004 after the album rename.
        assertEquals(2004, new Tag(f2.getAbsolutePath()).getYear());

        // the folder browser's "edit tags" on a folder: editor_type 5 with the folder's path
        a = open(5, -1, dir.getAbsolutePath());
        // The folder editor shows the tags now on disk, which already carry the album renamed
        // above.
        assertEquals("Album Two", field(a, R.id.tag_editor_album_text).getText().toString());
        edit(a, R.id.tag_editor_year_checkbox, R.id.tag_editor_year_text, "1999");
        save(a);
        assertEquals(1999, new Tag(f1.getAbsolutePath()).getYear());
        assertEquals(1999, new Tag(f2.getAbsolutePath()).getYear());
        assertEquals("Album Two", new Tag(f2.getAbsolutePath()).getAlbum());
        assertEquals("1999", one("SELECT track_year FROM tracks WHERE track_uri = ?", f2.getAbsolutePath()));
    }

    @Test
    public void artistAndGenreEditorsRenameAndDoNothingWhenNothingIsChecked() throws Exception {
        File f = AudioFiles.tagged(new File(music, "A"), "01.wav", 1, "Band", "Alb", "One", 1, 2004, "Rock");
        scan();
        long artistId = id("SELECT artist_id FROM artists WHERE artist = ?", "Band");
        long genreId = id("SELECT genre_id FROM genres WHERE genre = ?", "Rock");

        TagEditorActivity a = open(1, artistId, null);
        assertEquals("Band", field(a, R.id.tag_editor_artist_text).getText().toString());
        // With no box checked, save leaves the editor open; idling runs any posted work before
        // isFinishing is checked.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        edit(a, R.id.tag_editor_artist_checkbox, R.id.tag_editor_artist_text, "The Band");
        save(a);
        assertEquals("The Band", new Tag(f.getAbsolutePath()).getArtist());
        assertEquals("The Band", one("SELECT artist FROM artists WHERE artist_id = ?", "" + artistId));

        a = open(0, genreId, null);
        assertEquals("Rock", field(a, R.id.tag_editor_genre_text).getText().toString());
        edit(a, R.id.tag_editor_genre_checkbox, R.id.tag_editor_genre_text, "Stone");
        save(a);
        assertEquals("Stone", new Tag(f.getAbsolutePath()).getGenre());
        assertEquals("Stone", one("SELECT genre FROM genres WHERE genre_id = ?", "" + genreId));
        // The genre row is renamed in place: the same genre_id now reads "Stone" and no "Rock" row
        // remains.
        assertNull(one("SELECT genre FROM genres WHERE genre = ?", "Rock"));
    }

    @Test
    public void aFileThatCannotBeWrittenIsReportedAndTheEditorStaysOpen() throws Exception {
        File dir = new File(music, "Gone");
        File f = AudioFiles.tagged(dir, "01.wav", 1, "Band", "Alb", "One", 1, 2004, "Rock");
        scan();
        long albumId = id("SELECT album_id FROM albums WHERE album = ?", "Alb");
        // Removing the file and its folder after the scan leaves the library pointing at a path
        // that cannot be written.
        f.delete();
        dir.delete();
        // Logs are cleared so the wait below can only match this save's error line.
        Logger.clearLogEntries();

        TagEditorActivity a = open(2, albumId, null);
        edit(a, R.id.tag_editor_album_checkbox, R.id.tag_editor_album_text, "Other");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // The failed save does not finish the activity, so the test waits for the error log line
        // instead of isFinishing.
        waitFor(() -> Logger.getLogs().stream().anyMatch(l -> l.contains("Error writing tags for " + f.getAbsolutePath())));
        // the progress dialog closes, and its dismissal leaves the editor open
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        assertFalse(a.isFinishing());
        // The write failed, so the album row keeps its old name.
        assertEquals("Alb", one("SELECT album FROM albums WHERE album_id = ?", "" + albumId));
    }
}
