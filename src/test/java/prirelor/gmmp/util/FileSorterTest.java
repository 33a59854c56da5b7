/*
 * Checks FileSorter's comparators on a temp folder: a subfolder stays ahead of the files in both
 * directions, while the files are sorted by name ascending, then descending.
 */
package prirelor.gmmp.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Folders are listed, scanned and played with subfolders first, each group by name.
 */
public class FileSorterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void foldersFirstThenFilesByNameInEitherDirection() throws Exception {
        File b = tmp.newFile("b.mp3");
        File a = tmp.newFile("A.flac");
        File c = tmp.newFile("c.mp3");
        File sub = tmp.newFolder("zz");

        File[] files = {b, sub, c, a};
        Arrays.sort(files, FileSorter.byName());
        // By name alone zz would sort last. Its place at the front in both orders shows that
        // folders are grouped ahead of files and not sorted in with them.
        assertArrayEquals(new File[]{sub, a, b, c}, files);

        Arrays.sort(files, FileSorter.byNameDescending());
        assertArrayEquals(new File[]{sub, c, b, a}, files);
    }
}
