/*
 * Turns paths from the library, playlists, cue sheets and content URIs into files on this device.
 * getFilePath is the base for the rest: resolveFile and getFile build canonical files from it, and
 * isPathUpgraded compares a file's path against it. resolvePath looks up a playlist entry through
 * a fixed order of places and reports, through ResolvedPath, how much of the entry matched;
 * findFile keeps only the file. The remaining methods are small helpers for folder names, folder
 * lists and extensions.
 */
package prirelor.gmmp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import prirelor.gmmp.data.cue.CueFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * File and path helpers. Library paths are kept in canonical form (symbolic links resolved), so
 * that one file found through two mount points is one entry.
 */
public class FileUtils {

    /**
     * The canonical path, or the absolute path when it cannot be resolved.
     */
    public static String getFilePath(File file) {
        // getCanonicalPath resolves symbolic links and "." and ".." parts. It reads the file
        // system, so it can throw; the absolute path is the fallback, so the caller always gets a
        // path back.
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public static File resolveFile(File file) {
        return new File(getFilePath(file));
    }

    public static File getFile(String path) {
        return resolveFile(new File(path));
    }

    /**
     * True when the stored path is already the canonical one (the library upgrade skips it).
     */
    public static boolean isPathUpgraded(File file) {
        // The two paths differ when the stored path goes through a linked folder or has a "." or
        // ".." part, so only such paths are left for the upgrade to rewrite.
        return file.getAbsolutePath().equals(getFilePath(file));
    }

    /**
     * True for files that can carry a cue sheet in their tags.
     */
    public static boolean isCueFile(File file) {
        return StringUtil.hasExtensionIn(file.getName(), CueFile.FLAC_EXTENSIONS);
    }

    /**
     * Name of the folder holding the file, "" when it has none.
     */
    public static String getParentFolderName(File file) {
        File parent = file.getParentFile();
        // getParentFile is null for a bare name such as "song.mp3".
        return parent != null ? parent.getName() : "";
    }

    /**
     * Splits a "|"-separated folder list (the scan folder preference) into files; empty parts are
     * skipped.
     */
    public static ArrayList<File> parseFileList(String list) {
        ArrayList<File> files = new ArrayList<>();
        if (list != null) {
            // The pattern is a character class because a bare "|" is a regex alternation of two
            // empty patterns and would split between every character. E.g. " /a || /b " gives /a
            // and /b, and the blank middle part is skipped.
            for (String path : list.split("[|]")) {
                if (path.trim().length() > 0) {
                    files.add(new File(path.trim()));
                }
            }
        }
        return files;
    }

    /**
     * Text shown for a file in the track details: the folder that holds it.
     */
    public static String getFileDetails(File file) {
        String parent = file.getParent();
        // Unlike getParentFolderName, this is the whole parent path and not just its last name.
        return parent != null ? parent : "";
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPathFromUri(context.getContentResolver(), uri, null, null);
    }

    /**
     * The file path behind a file or content URI, read from the provider's "_data" column; null
     * when the provider has none.
     */
    public static String getPathFromUri(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        // A file URI carries the path itself, so no provider query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            // An empty result leaves moveToFirst false, and the method returns null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                // getColumnIndex gives -1 when the provider has no "_data" column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any failure of the provider query is logged and becomes null instead of reaching the
            // caller.
            Logger.logException("FileUtils", e);
        } finally {
            // This also runs after the return inside the try, so the cursor is closed on every
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static File findFile(String entry, String parentFolder, String[] searchFolders) {
        // Drops the match count; the result is null when nothing is found.
        return resolvePath(entry, parentFolder, searchFolders).file;
    }

    /**
     * Finds a playlist or cue sheet entry on this device: as given, then relative to the list's
     * own folder, then by its trailing name parts (longest first) under that folder and each of
     * the search folders. Entries may use "\" separators and a "file://" prefix.
     */
    public static ResolvedPath resolvePath(String entry, String parentFolder, String[] searchFolders) {
        // Backslashes become "/", so entries written with Windows separators split into the same
        // parts. Uri.getPath gives the decoded path of a file URI.
        String path = entry.trim().replace('\\', '/');
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        ArrayList<String> parts = new ArrayList<>();
        // Empty and "." pieces are dropped, so "a//./b" gives [a, b]; ".." stays a part.
        for (String part : path.split("/")) {
            if (part.length() > 0 && !part.equals(".")) {
                parts.add(part);
            }
        }
        if (parts.isEmpty()) {
            return new ResolvedPath(null, 0);
        }
        // The direct and relative checks use the whole path and count every part as matched.
        File direct = new File(path);
        if (direct.isAbsolute() && direct.isFile()) {
            return new ResolvedPath(direct, parts.size());
        }
        if (parentFolder != null) {
            File relative = new File(parentFolder, path);
            if (relative.isFile()) {
                return new ResolvedPath(relative, parts.size());
            }
        }
        ArrayList<String> bases = new ArrayList<>();
        if (parentFolder != null) {
            bases.add(parentFolder);
        }
        if (searchFolders != null) {
            for (String folder : searchFolders) {
                if (folder != null && folder.length() > 0) {
                    bases.add(folder);
                }
            }
        }
        // The longest tail is tried first, so the most specific match wins, and at each length the
        // list's folder comes before the search folders. E.g. "C:\Music\Artist\x.mp3" gives the
        // parts [C:, Music, Artist, x.mp3]. With search folder /sdcard, the loop tries
        // C:/Music/Artist/x.mp3, then Music/Artist/x.mp3; if /sdcard/Music/Artist/x.mp3 exists, it
        // is returned with count 3.
        for (int start = 0; start < parts.size(); start++) {
            StringBuilder tail = new StringBuilder();
            for (int i = start; i < parts.size(); i++) {
                tail.append(i > start ? "/" : "").append(parts.get(i));
            }
            for (String base : bases) {
                File candidate = new File(base, tail.toString());
                if (candidate.isFile()) {
                    return new ResolvedPath(candidate, parts.size() - start);
                }
            }
        }
        // No base folder holds even the bare file name.
        return new ResolvedPath(null, 0);
    }
}
