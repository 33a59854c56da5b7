/*
 * Checks FileUtils path resolution. A temp Music tree holds Artist/Album/01 Song.mp3, an empty
 * lists folder serves as the playlist folder, and Music is the only scan folder.
 */
package prirelor.gmmp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Playlist and cue sheet entries written on another device are found by their trailing path
 * parts under the playlist's folder or the scan folders.
 */
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resolvesEntriesAsGivenRelativeOrByTheirTail() throws Exception {
        File music = tmp.newFolder("Music");
        File song = new File(music, "Artist/Album/01 Song.mp3");
        song.getParentFile().mkdirs();
        song.createNewFile();
        File lists = tmp.newFolder("lists");
        String[] scanFolders = {music.getPath()};

        // An absolute path to an existing file resolves to that same file.
        ResolvedPath asGiven = FileUtils.resolvePath(song.getAbsolutePath(), lists.getPath(), scanFolders);
        assertEquals(song, asGiven.file);

        // This Windows path does not exist here, but its trailing Artist, Album and file name
        // parts do exist under the scan folder. The test expects count 3 for those three parts.
        ResolvedPath windows = FileUtils.resolvePath("D:\\Old\\Artist\\Album\\01 Song.mp3", lists.getPath(), scanFolders);
        assertEquals(song.getAbsolutePath(), windows.file.getAbsolutePath());
        assertEquals(3, windows.count);

        // findFile returns null when no trailing part of the entry exists under the playlist
        // folder or any scan folder.
        assertNull(FileUtils.findFile("Other/02 Missing.mp3", lists.getPath(), scanFolders));
    }
}
