/*
 * Builds Comparator instances for file lists and smart playlists, and getComparator maps the
 * browser's sort preference to one of them. The file orders defined here extend FileOrder, which
 * settles folder-versus-file cases through compareBySortOrder before comparing two files by date,
 * size or a tag, and then breaks ties by name. Tag orders read tags through TagOrder.tags into the
 * static tagCache. The cache is shared by every sort and thread under its own lock, so each file
 * is opened once, and it only empties when release() is called.
 */
package prirelor.gmmp.util;

import android.content.Context;

import prirelor.gmmp.GMMPApplication;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.data.playlist.SmartPlaylistFile;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The orders files and smart playlists are listed and played in. Folders come before files in
 * every file order. The tag orders read each file's tags once and keep them until release().
 */
public class FileSorter {

    /** Smart playlist order for an unknown sort preference: by name. */
    public static final Comparator DEFAULT_ORDER = sortNameAsc();

    /** Tag values read during a sort: artist, album, year, track number. */
    private static final HashMap<File, Object[]> tagCache = new HashMap<>();

    /**
     * Decides by kind alone: a folder before a file, two folders by name. Returns -99 for two
     * files, which the caller then orders.
     */
    public static int compareBySortOrder(File file1, File file2) {
        // Two folders return their case-insensitive name order, so "Music" comes before
        // "podcasts". A folder against a file gives -1, and a file against a folder gives 1.
        if (file1.isDirectory()) {
            return file2.isDirectory() ? file1.getName().compareToIgnoreCase(file2.getName()) : -1;
        }
        // -99 is a marker, not an order, so a caller must check for it before using the value as a
        // comparison result.
        return file2.isDirectory() ? 1 : -99;
    }

    /**
     * The order the file browser is set to (preference "browser_list_sort"), used wherever a
     * folder's files are scanned, queued or played in turn.
     */
    public static Comparator getComparator() {
        Context context = GMMPApplication.getInstance();
        // With no application instance or no stored preference, "1" is used, which selects byName.
        String sort = context != null ? PreferenceUtil.getString(context, "browser_list_sort", "1") : "1";
        switch (sort) {
            case "2": return byNameDescending();
            case "3": return byDate();
            case "4": return byDateDescending();
            case "5": return bySize();
            case "6": return bySizeDescending();
            case "7": return byTrackNumber();
            case "8": return byTrackNumberDescending();
            case "9": return byAlbum();
            case "10": return byAlbumDescending();
            case "11": return byArtist();
            case "12": return byArtistDescending();
            case "13": return byYear();
            case "14": return byYearDescending();
            // "1" and every value not listed above end up here.
            default: return byName();
        }
    }

    /** Drops the tags read by the last sort. */
    public static void release() {
        synchronized (tagCache) {
            tagCache.clear();
        }
    }

    public static Comparator byName() {
        return new FileNameComparator();
    }

    public static Comparator byNameDescending() {
        return new ReverseFileNameComparator();
    }

    public static Comparator byDate() {
        return new FileDateComparator();
    }

    public static Comparator byDateDescending() {
        // Folders still come first here, because FileOrder returns the folder result before
        // applying the direction. Only files are reversed, so the newest comes first.
        return new FileOrder(false) {
            int compareFiles(File file1, File file2) {
                return Long.compare(file1.lastModified(), file2.lastModified());
            }
        };
    }

    public static Comparator bySize() {
        // For example, a 3 MB file comes before a 5 MB one. Two 4 MB files named "b.mp3" and
        // "A.mp3" tie and fall back to their names, giving "A.mp3" first.
        return new FileOrder(true) {
            int compareFiles(File file1, File file2) {
                return Long.compare(file1.length(), file2.length());
            }
        };
    }

    public static Comparator bySizeDescending() {
        // The name tie-break is reversed as well, so with equal sizes "b.mp3" comes before
        // "A.mp3".
        return new FileOrder(false) {
            int compareFiles(File file1, File file2) {
                return Long.compare(file1.length(), file2.length());
            }
        };
    }

    public static Comparator byTrackNumber() {
        return new TagOrder(true, 3);
    }

    public static Comparator byTrackNumberDescending() {
        return new TagOrder(false, 3);
    }

    public static Comparator byAlbum() {
        return new TagOrder(true, 1);
    }

    public static Comparator byAlbumDescending() {
        return new TagOrder(false, 1);
    }

    public static Comparator byArtist() {
        return new TagOrder(true, 0);
    }

    public static Comparator byArtistDescending() {
        return new TagOrder(false, 0);
    }

    public static Comparator byYear() {
        return new TagOrder(true, 2);
    }

    public static Comparator byYearDescending() {
        return new TagOrder(false, 2);
    }

    // Smart playlist orders (preference "smart_list_sort" "1".."6").

    public static Comparator sortNameAsc() {
        // Names are compared ignoring case, so "rock" and "Rock" count as equal.
        return new Comparator<SmartPlaylistFile>() {
            public int compare(SmartPlaylistFile p1, SmartPlaylistFile p2) {
                return p1.getName().compareToIgnoreCase(p2.getName());
            }
        };
    }

    public static Comparator sortNameDesc() {
        return new TrackComparator();
    }

    /** By the number of tracks the smart playlist is limited to. */
    public static Comparator sortTracksAsc() {
        return new Comparator<SmartPlaylistFile>() {
            public int compare(SmartPlaylistFile p1, SmartPlaylistFile p2) {
                // getLimit is each playlist's track limit; equal limits compare as 0.
                return Integer.compare(p1.getLimit(), p2.getLimit());
            }
        };
    }

    public static Comparator sortTracksDesc() {
        // reverseOrder flips the sign of each result, so equal limits stay equal and keep their
        // relative order in a stable sort such as Collections.sort.
        return Collections.reverseOrder(sortTracksAsc());
    }

    /** By the date the smart playlist file was last saved. */
    public static Comparator sortDateAsc() {
        return new Comparator<SmartPlaylistFile>() {
            public int compare(SmartPlaylistFile p1, SmartPlaylistFile p2) {
                return Long.compare(lastModified(p1), lastModified(p2));
            }
        };
    }

    public static Comparator sortDateDesc() {
        return Collections.reverseOrder(sortDateAsc());
    }

    private static long lastModified(SmartPlaylistFile playlist) {
        // A playlist without a file counts as time 0, so it sorts first in the ascending date
        // order and last in the descending one.
        return playlist.getFile() != null ? playlist.getFile().lastModified() : 0;
    }

    /**
     * Folders first (by name), then files by compareFiles, ascending or descending; ties by name.
     */
    abstract static class FileOrder implements Comparator<File> {
        /**
         * The direction applies to the file comparison and its name tie-break, never to the folder
         * cases.
         */
        final boolean ascending;

        FileOrder(boolean ascending) {
            this.ascending = ascending;
        }

        abstract int compareFiles(File file1, File file2);

        public int compare(File file1, File file2) {
            // Folder cases return here before the direction is applied, so folders keep ascending
            // name order even in descending file orders.
            int kind = compareBySortOrder(file1, file2);
            if (kind != -99) {
                return kind;
            }
            int cmp = compareFiles(file1, file2);
            if (cmp == 0) {
                cmp = file1.getName().compareToIgnoreCase(file2.getName());
            }
            // Negating the whole result reverses the name tie-break too.
            return ascending ? cmp : -cmp;
        }
    }

    static class TagOrder extends FileOrder {
        /** 0 artist, 1 album, 2 year, 3 track number. */
        final int field;

        TagOrder(boolean ascending, int field) {
            super(ascending);
            this.field = field;
        }

        int compareFiles(File file1, File file2) {
            // Both files are read through the cache, so each file's tags are opened at most once
            // while the cache lasts.
            Object value1 = tags(file1)[field];
            Object value2 = tags(file2)[field];
            // Only the first value's type is checked. The default array uses Integer for fields 2
            // and 3 and String for fields 0 and 1, so numbers compare numerically (track 2 before
            // track 10) and text compares ignoring case.
            if (value1 instanceof Integer) {
                return ((Integer) value1).compareTo((Integer) value2);
            }
            return ((String) value1).compareToIgnoreCase((String) value2);
        }

        private static Object[] tags(File file) {
            // One lock guards the map for reads, writes and release(). Tags are read while the
            // lock is held, so other sorts wait meanwhile.
            synchronized (tagCache) {
                Object[] values = tagCache.get(file);
                if (values == null) {
                    // These are the defaults for a file without readable tags: empty artist and
                    // album, and year and track 0. Such files sort before tagged ones in ascending
                    // order.
                    values = new Object[]{"", "", 0, 0};
                    try {
                        Tag tag = new Tag(file.getAbsolutePath());
                        if (tag.isValid()) {
                            // A null artist or album becomes "", so compareToIgnoreCase is never
                            // handed null.
                            values = new Object[]{nonNull(tag.getArtist()), nonNull(tag.getAlbum()), tag.getYear(), tag.getTrackNo()};
                        }
                        tag.close();
                    } catch (Throwable t) {
                        Logger.logException("FileSorter", t);
                    }
                    // Defaults are stored even when reading failed, so a failing file is not read
                    // again until release().
                    tagCache.put(file, values);
                }
                return values;
            }
        }

        private static String nonNull(String s) {
            return s != null ? s : "";
        }
    }
}
