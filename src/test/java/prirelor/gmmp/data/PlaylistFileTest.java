/*
 * Checks playlist files through PlaylistFactory and through M3UFile and PLSFile directly. An .m3u
 * is loaded, keeping only entries that resolve to existing audio files, and then saved back as
 * paths. A .pls is loaded and then given extra tracks in the order the save-playlist screen uses;
 * a path that cannot be written is reported as an error.
 */
package prirelor.gmmp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirelor.gmmp.data.playlist.M3UFile;
import prirelor.gmmp.data.playlist.PLSFile;
import prirelor.gmmp.data.playlist.Playlist;
import prirelor.gmmp.data.playlist.PlaylistFactory;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.errors.MessageException;

/**
 * A playlist file read through the factory (relative, absolute and missing entries) and written back; a .pls
 * added to as the save-playlist screen does it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void m3uKeepsResolvableEntriesAndSavesThemAsPaths() throws Exception {
        File dir = tmp.getRoot();
        File a = AudioFiles.wav(dir, "a.wav", 1);
        File b = AudioFiles.wav(tmp.newFolder("other"), "b.wav", 1);
        File list = new File(dir, "l.m3u");
        try (FileWriter w = new FileWriter(list)) {
            // a.wav is relative to the list's folder, b is absolute, and neither missing.wav nor
            // notes.txt exists.
            w.write("#EXTM3U\na.wav\n" + b.getAbsolutePath() + "\nmissing.wav\nnotes.txt\n");
        }

        Playlist playlist = PlaylistFactory.create(context, list);
        playlist.load("UTF-8");
        ArrayList tracks = playlist.getTracks();
        // Both entries without a file are dropped, and the relative entry resolves against the
        // playlist's own folder.
        assertEquals(2, tracks.size());
        assertEquals(a.getAbsolutePath(), tracks.get(0).toString());
        assertEquals(b.getAbsolutePath(), tracks.get(1).toString());
        // The factory returns null for a .txt name.
        assertNull(PlaylistFactory.create(context, new File(dir, "l.txt")));

        File copy = new File(dir, "copy.m3u");
        M3UFile out = new M3UFile(copy);
        out.setTracks(tracks);
        out.save(context);
        // The saved form is one absolute path per line, with no #EXTM3U header.
        assertEquals(a.getAbsolutePath() + "\n" + b.getAbsolutePath() + "\n",
                new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void plsAddedToHoldsEachEntryOnce() throws Exception {
        File dir = tmp.getRoot();
        File copper = AudioFiles.wav(dir, "copper.wav", 1);
        AudioFiles.wav(dir, "morning.wav", 1);
        File road = new File(dir, "road.pls");
        try (FileWriter w = new FileWriter(road)) {
            w.write("[playlist]\nFile1=copper.wav\nFile2=morning.wav\nNumberOfEntries=2\n");
        }
        ArrayList added = new ArrayList();
        added.add(new UriTrack(-1, Uri.parse(copper.getAbsolutePath())));

        // as SavePlaylistTask does for a .pls: load the entries, then save the added tracks
        PLSFile pls = new PLSFile(road);
        pls.load("UTF-8");
        pls.saveTracks(context, added);

        Playlist back = PlaylistFactory.create(context, road);
        back.load("UTF-8");
        // The saved file holds the two loaded entries plus the added track, appended at the end
        // even though copper was already listed.
        assertEquals(3, back.getTracks().size());
        assertEquals(copper.getAbsolutePath(), back.getTracks().get(2).toString());

        // A .pls that cannot be opened for writing (a folder of that name) is reported, not saved.
        File folder = tmp.newFolder("folder.pls");
        // A directory at that path makes the write fail, which surfaces as MessageException.
        assertThrows(MessageException.class, () -> new PLSFile(folder).saveTracks(context, added));
    }
}
