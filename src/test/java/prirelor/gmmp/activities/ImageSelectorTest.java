/*
 * Builds a real library for each test. setUp writes a tagged audio file into a temporary Music
 * folder. Tests add album images beside it, then run FileScanService's work method directly, so
 * album rows and their stored art exist before ImageSelectorActivity starts with an album_id
 * extra. Tests pick a source in the spinner, wait for the pager to fill, then save or delete
 * through the options menu and read the album_art column back with raw SQL. The last test binds
 * album rows through AlbumArtBinder and waits until Glide has replaced the placeholders. tearDown
 * stops the activity and the search server and clears the sticky events and the DataManager
 * database, which would otherwise last into the next test.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.ArtworkFactory;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.AudioFiles;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.TestLibrary;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.rows.AlbumArtBinder;
import prirelor.gmmp.testserver.ITunesSearchServer;

/**
 * The album art selector started as the album screens start it (extra album_id), a
 * source picked in its spinner, a candidate saved or the current art deleted; and the art of an
 * album row looked up when the row is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private MusicDatabaseSource library;
    private File album;
    private ActivityController<ImageSelectorActivity> controller;
    /**
     * Started only by the online search test; null in the others.
     */
    private ITunesSearchServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted so code that checks them goes ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        library = TestLibrary.open(app);
        // The album folder "Zed" sits inside "Music", and scan passes that parent as the folder to
        // scan.
        album = new File(tmp.newFolder("Music"), "Zed");
        AudioFiles.tagged(album, "01.wav", 1, "Rock Band", "Zed", "One", 1, 2004, "Rock");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        // Sticky events stay on the default bus after a test, so they are removed to keep
        // getStickyEvent from returning an earlier test's event.
        EventBus.getDefault().removeAllStickyEvents();
        // Detaches the test database from the DataManager singleton.
        DataManager.getInstance().setDatabase(null);
    }

    private static File png(File dir, String name) throws Exception {
        // Creates the folder when it is missing, as for a folder that doesn't exist yet.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 20 by 20 bitmap compressed as PNG gives a small, valid image file.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private void scan() throws Exception {
        Intent intent = new Intent("prirelor.gmmp.filescanservice.scan")
                .putExtra("folders", new String[]{album.getParent()})
                .putExtra("ignore_folders", new String[0]);
        // Reached by reflection with setAccessible and invoked on a created service, so the scan
        // runs on this thread and the library is updated by the time scan returns.
        Method work = FileScanService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(FileScanService.class).create().get(), intent);
    }

    private long albumId() {
        // If the scan stored no "Zed" album, art returns null and parseLong throws
        // NumberFormatException.
        return Long.parseLong(art("SELECT album_id FROM albums WHERE album = 'Zed'"));
    }

    private String art(String sql) {
        Cursor c = library.rawQuery(sql, null);
        try {
            // Returns the first column of the first row, or null for an empty result; the cursor
            // is closed either way.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private String storedArt() {
        return art("SELECT album_art FROM albums WHERE album = 'Zed'");
    }

    /** The library's album screen and the now-playing menu start the selector with the album id. */
    private ImageSelectorActivity open(long albumId) {
        // Kept in the field so tearDown destroys it.
        controller = Robolectric.buildActivity(ImageSelectorActivity.class,
                new Intent(app, ImageSelectorActivity.class).putExtra("album_id", albumId)).setup();
        return controller.get();
    }

    private static int pages(ImageSelectorActivity a) {
        ViewPager pager = a.findViewById(R.id.image_selector);
        // 0 while the pager has no adapter, so waitFor keeps polling until the chosen source has
        // filled it.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Test
    public void folderImageIsChosenAndSaved() throws Exception {
        png(album, "cover.png");
        File back = png(album, "back.png");
        scan();

        // the scan found the folder's cover, so the selector opens on the current art
        assertTrue(storedArt(), storedArt().startsWith(new File(album, "cover.png").getAbsolutePath()));
        ImageSelectorActivity a = open(albumId());
        Spinner source = a.findViewById(R.id.image_selector_spinner);
        // Position 3 is the entry the selector opens on when the album already has stored art.
        assertEquals(3, source.getSelectedItemPosition());
        // The folder source lists the album folder's images, so cover.png and back.png give 2
        // pages.
        source.setSelection(1);
        waitFor(() -> pages(a) == 2);
        ((ViewPager) a.findViewById(R.id.image_selector)).setCurrentItem(1);
        // Saving with the second page shown stores back.png.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Stored art is the image path followed by '|' and more text, so only the prefix is
        // compared.
        assertTrue(storedArt(), storedArt().startsWith(back.getAbsolutePath() + "|"));
        // now playing and the widgets reload the art on this event
        assertEquals(storedArt(), EventBus.getDefault().getStickyEvent(NowPlayingTextEvent.class).getText());
    }

    @Test
    public void onlineSearchDownloadsTheChosenImage() throws Exception {
        File images = tmp.newFolder("itunes");
        png(images, "Rock Band - Zed.png");
        server = ITunesSearchServer.start(images);
        scan();

        ImageSelectorActivity a = open(albumId());
        ((Spinner) a.findViewById(R.id.image_selector_spinner)).setSelection(2);
        // One image in the server folder gives one page.
        waitFor(() -> pages(a) == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_selector_search_layout).getVisibility());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor(a::isFinishing);
        String saved = storedArt();
        assertNotNull(saved);
        // The part before the first '|' is the saved image's path, and that file must exist.
        assertTrue(saved, new File(saved.substring(0, saved.indexOf('|'))).isFile());
    }

    @Test
    public void currentArtIsDeletedAfterConfirmationAndAMissingAlbumClosesTheSelector() throws Exception {
        File cover = png(album, "cover.png");
        scan();

        ImageSelectorActivity a = open(albumId());
        assertEquals(3, ((Spinner) a.findViewById(R.id.image_selector_spinner)).getSelectedItemPosition());
        // Delete only asks first; nothing changes until the positive button is pressed.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        // Deleting removes the image file itself and clears the stored column.
        assertFalse(cover.exists());
        assertNull(storedArt());

        // An album id with no row makes the selector finish as soon as it starts.
        assertTrue(open(12345).isFinishing());
    }

    /** An album row binds (album, stored art, -, album artist, album id) as the album lists do. */
    private static ImageView showRow(Activity host, String albumName, String storedArt, String artist, long id) {
        ImageView art = new ImageView(host);
        // a shown row: Glide loads once the view has its size
        host.addContentView(art, new android.view.ViewGroup.LayoutParams(40, 40));
        // The art view must be at index 3; the other views only fill the remaining slots.
        View[] views = {new TextView(host), new TextView(host), new TextView(host), art, new View(host)};
        // A null stored art makes the binder look the art up from artist and album; a stored value
        // is loaded from that value.
        new AlbumArtBinder().bindRow(host, views, new Object[]{albumName, storedArt, "", artist, id});
        return art;
    }

    /** The found image replaces the placeholder (a failed load leaves a placeholder). */
    private static boolean loaded(ImageView art) {
        Drawable d = art.getDrawable();
        if (d instanceof TransitionDrawable) {
            // A cross-fade holds the new image as layer 1, so that layer is the one checked.
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof GlideDrawable;
    }

    @Test
    public void albumRowsShowFolderArtLookedUpByArtistAndAlbumAndEmbeddedArt() throws Exception {
        png(album, "cover.png");
        File embedded = AudioFiles.tagged(new File(album.getParentFile(), "Emb"), "01.wav", 1, "Other", "Inside", "Two", 1, 2004, "Pop");
        AudioFile audio = AudioFileIO.read(embedded);
        // Embeds front.png as artwork in the second album's file, so the scan records embedded art
        // for it.
        audio.getTag().setField(ArtworkFactory.createArtworkFromFile(png(tmp.newFolder("src"), "front.png")));
        audio.commit();
        scan();
        String inside = art("SELECT album_art FROM albums WHERE album = 'Inside'");
        // Embedded art is stored as EMB| followed by the audio file's path, not the path of an
        // image.
        assertEquals("EMB|" + embedded.getAbsolutePath(), inside);

        // A bare activity hosts the rows so they are attached to a window and measured.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // no stored art in the row: looked up on the fly from the artist and album
        ImageView looked = showRow(host, "Zed", null, "Rock Band", albumId());
        ImageView stored = showRow(host, "Inside", inside, "Other",
                Long.parseLong(art("SELECT album_id FROM albums WHERE album = 'Inside'")));
        // Both rows must end up with a loaded image: the looked-up folder cover and the embedded
        // artwork.
        waitFor(() -> loaded(looked) && loaded(stored));
    }
}
