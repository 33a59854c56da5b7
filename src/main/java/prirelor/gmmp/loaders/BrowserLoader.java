/*
 * Lists one directory's entries for a file browser, or returns a folder list given at
 * construction. The constructor fixes which path loadFiles takes: a non-null directory is listed
 * through MusicFileFilter and sorted by the comparator that the browser_list_sort preference
 * selects, while a null directory returns the stored folder list unchanged. loadInBackground runs
 * loadFiles on the loader thread, and both constructors pass the same REFRESH_URI to setUri.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.net.Uri;

import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;
import prirelor.gmmp.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class BrowserLoader extends UriObservingLoader
{
    public static final Uri REFRESH_URI
            = Uri.parse("file://prirelor.gmmp.classic/browser/refresh");

    /**
     * Directory to list; null selects the folder-list mode of loadFiles.
     */
    private File files;
    private ArrayList folders;

    public BrowserLoader(Context context, File files)
    {
        super(context);

        this.files = files;

        setUri(REFRESH_URI, false);
    }

    /**
     * Folder-list mode: files is set to null, so loadFiles returns folders as given, without
     * listing or sorting.
     */
    public BrowserLoader(Context context, ArrayList folders)
    {
        super(context);

        this.folders = folders;
        this.files = null;

        setUri(REFRESH_URI, false);
    }

    @Override
    public Object loadInBackground()
    {
        return loadFiles();
    }

    /**
     * Each call replaces the inherited result field with a new value; in folder-list mode that
     * value is the caller's own list object.
     */
    public ArrayList loadFiles()
    {
        if (files == null)
        {
            result = this.folders;
        }
        else
        {
            // Stored values "1" to "14" each pick one comparator, for example "6" selects
            // bySizeDescending; the default "1" selects byName.
            String browserListSort = PreferenceUtil.getString(getContext(), "browser_list_sort", "1");
            Comparator fileSorter;

            switch (browserListSort)
            {
                case "1":
                    fileSorter = FileSorter.byName();
                    break;
                case "2":
                    fileSorter = FileSorter.byNameDescending();
                    break;
                case "3":
                    fileSorter = FileSorter.byDate();
                    break;
                case "4":
                    fileSorter = FileSorter.byDateDescending();
                    break;
                case "5":
                    fileSorter = FileSorter.bySize();
                    break;
                case "6":
                    fileSorter = FileSorter.bySizeDescending();
                    break;
                case "7":
                    fileSorter = FileSorter.byTrackNumber();
                    break;
                case "8":
                    fileSorter = FileSorter.byTrackNumberDescending();
                    break;
                case "9":
                    fileSorter = FileSorter.byAlbum();
                    break;
                case "10":
                    fileSorter = FileSorter.byAlbumDescending();
                    break;
                case "11":
                    fileSorter = FileSorter.byArtist();
                    break;
                case "12":
                    fileSorter = FileSorter.byArtistDescending();
                    break;
                case "13":
                    fileSorter = FileSorter.byYear();
                    break;
                case "14":
                    fileSorter = FileSorter.byYearDescending();
                    break;
                default:
                {
                    // Any other stored value is logged and falls back to the same byName order as
                    // "1".
                    Logger.warn("BrowserLoader", "Unknown browser list sort preference");
                    fileSorter = FileSorter.byName();
                }
            }

            result = new ArrayList();
            // The fourth filter argument follows the scanner_cue_support preference, which
            // defaults to true.
            File[] foundFiles =
                    files.listFiles(new MusicFileFilter(true, true, true,
                            PreferenceUtil.getBoolean(getContext(), "scanner_cue_support", true)));

            // File.listFiles returns null when the path is not a directory or an I/O error occurs,
            // and the list then stays empty.
            if (foundFiles != null)
            {
                try
                {
                    // A comparator failure is logged and the files are still added, in whatever
                    // order the array holds after the failed sort.
                    Arrays.sort(foundFiles, fileSorter);
                }
                catch (Exception e)
                {
                    Logger.error("BrowserLoader", e);
                }
                ((ArrayList)result).addAll(Arrays.asList(foundFiles));
            }

            // Runs after every directory listing, including one that returned null.
            FileSorter.release();
        }

        return (ArrayList)result;
    }

    public File getFiles()
    {
        return files;
    }
}
