/*
 * Checks BrowserLoader's listing of one folder under two preference states, and
 * FolderSelectLoader's folders-only listing. The folder holds two WAVs, an m3u, a cue, a txt and a
 * subfolder. The loaders return untyped lists of File, which names reduces to file names.
 * Preferences are written to the default SharedPreferences before a new loader is built, and that
 * loader's result reflects them.
 */
package prirelor.gmmp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prirelor.gmmp.loaders.BrowserLoader;
import prirelor.gmmp.loaders.FolderSelectLoader;

/** The file browser lists a folder's music, playlists, sheets and folders in the chosen order; the folder picker lists folders. */
@RunWith(RobolectricTestRunner.class)
public class FileLoadersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes a raw ArrayList because the loaders return untyped lists. Every element is cast to
     * File, so any other element type throws ClassCastException.
     */
    private static List<String> names(ArrayList files) {
        List<String> names = new ArrayList<>();
        for (Object f : files) names.add(((File) f).getName());
        return names;
    }

    @Test
    public void browserListsPlayableEntriesInTheSortOrderAndPickerListsFolders() throws Exception {
        File dir = tmp.getRoot();
        AudioFiles.wav(dir, "b.wav", 1);
        AudioFiles.wav(dir, "a.wav", 1);
        // Empty playlist, sheet and text files are enough for the listing; notes.txt is the one
        // entry expected to be left out.
        new File(dir, "list.m3u").createNewFile();
        new File(dir, "live.cue").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        new File(dir, "sub").mkdir();

        List<String> byName = names(new BrowserLoader(context, dir).loadFiles());
        assertEquals(5, byName.size());
        assertTrue(byName.containsAll(Arrays.asList("sub", "a.wav", "b.wav", "list.m3u", "live.cue")));
        assertTrue(byName.indexOf("a.wav") < byName.indexOf("b.wav"));

        // Sort value "2" puts b.wav before a.wav, and false for scanner_cue_support drops
        // live.cue. commit writes synchronously, so the loader built next sees both values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("browser_list_sort", "2").putBoolean("scanner_cue_support", false).commit();
        List<String> descending = names(new BrowserLoader(context, dir).loadFiles());
        assertTrue(descending.indexOf("b.wav") < descending.indexOf("a.wav"));
        assertTrue(!descending.contains("live.cue"));

        // The picker lists ".." first, then subfolders, and no files at all.
        assertEquals(Arrays.asList("..", "sub"), names(new FolderSelectLoader(context, dir).loadFolders()));
    }
}
