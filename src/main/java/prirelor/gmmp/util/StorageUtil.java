/*
 * Routes file checks, writes and deletes on secondary storage through Storage Access Framework
 * document trees that the user has granted. requestTreeAccess opens the folder picker, and
 * onActivityResult takes a persistable grant and stores every writable tree URI in a preference.
 * Lookups map a File to a DocumentFile by finding its storage root, trimming that prefix and
 * walking the remaining segments inside a granted tree; when that fails they fall back to a
 * file-based DocumentFile. Three static caches are shared by all callers: the persisted URI set,
 * the secondary storage roots, and a map from each root to its tree.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.errors.MessageException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class StorageUtil {

    /** Common known SD-card mount points. */
    private static final String[] knownSdPaths = {
            "/sdcard-ext",
            "/storage/sdcard1",
            "/mnt/extSdCard",
            "/Removable",
            "/mnt/external_SD",
            "/mnt/external",
            "/storage/ext_sd",
            "/storage/external_SD" };

    /**
     * Writable tree URI strings. getPersistedUris loads them lazily and persistWritableUris
     * replaces them after a grant; null means not yet read.
     */
    private static Set persistedUris = null;

    /**
     * Secondary storage roots, computed once by getExternalStorageRoots and then kept for the life
     * of the process.
     */
    private static List externalStorageRoots = null;

    // storage root -> persisted tree URI that contains it
    private static Hashtable treeUriCache = new Hashtable();

    /**
     * Pipe-separated list built once at class load: the primary storage Music folder, the primary
     * storage root, then each known SD mount path that exists and is a directory.
     */
    private final static String allowedRoots;

    static {
        String roots = Environment.getExternalStorageDirectory() + "/Music/";
        roots += "|" + Environment.getExternalStorageDirectory();
        HashSet knownRoots = new HashSet();

        for (String rootPath : knownSdPaths) {
            File f = new File(rootPath);
            if (f.exists()) {
                try {
                    // Resolving symlinks lets two mount points that lead to the same directory
                    // collapse into one entry; if resolution fails, the unresolved path is used.
                    f = f.getCanonicalFile();
                } catch (IOException e) {
                    Logger.logError("StorageUtil", e.getMessage());
                }

                String p = f.getAbsolutePath();

                if (!knownRoots.contains(p) && f.isDirectory()) {
                    roots += "|" + p;
                    knownRoots.add(p);
                }
            }
        }

        allowedRoots = roots;
    }

    /**
     * The request code 42 must match the one onActivityResult checks. A failure to start the
     * picker is logged, not thrown.
     */
    public static void requestTreeAccess(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            activity.startActivityForResult(intent, 42);
        } catch (Exception e){
            Logger.logException("StorageUtil", e);
        }
    }

    /**
     * Returns false for other request codes so the caller can route them elsewhere; true means a
     * grant was taken and stored.
     */
    public static boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != 42) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            Uri treeUri = data.getData();
            // A persistable read and write grant keeps access to the tree after the app restarts,
            // which is why persistWritableUris can list it later.
            context.getContentResolver()
                    .takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            persistWritableUris(context);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the stored set from every grant the resolver still holds, keeping only write
     * grants. It then reloads the in-memory copy so that later checks see the new tree at once.
     */
    private static void persistWritableUris(Context context) {
        List<UriPermission> uris = context.getContentResolver().getPersistedUriPermissions();

        Set writableUris = new HashSet();
        for (UriPermission uriPermission : uris) {
            if (uriPermission.isWritePermission()) {
                writableUris.add(uriPermission.getUri().toString());
            }
        }

        PreferenceUtil.putStringSet(context, "persisted_ui_permissions2", writableUris);

        loadPersistedUris(context);
    }

    private static void loadPersistedUris(Context context) {
        persistedUris = PreferenceUtil.getStringSet(context, "persisted_ui_permissions2");
    }

    public static void showSdcardWarning(Activity activity) {
        activity.runOnUiThread(new ShowStorageWarning(activity));
    }

    public static boolean hasWriteAccess(Context context, File file) {
        String root = findStorageRoot(context, file);

        // Files outside every secondary root, and the primary root itself, need no tree grant and
        // count as writable.
        if (root == null || root.equals(FileUtils.getFilePath(Environment.getExternalStorageDirectory()))) {
            return true;
        }

        // A file that does not exist yet is judged by its nearest existing folder below the root.
        File target = file;
        // Example with root /storage/sd: for /storage/sd/Music/New/a.mp3 where only Music exists,
        // target climbs to /storage/sd/Music. The length test stops it there even if Music is
        // missing, so the root itself is never used.
        while (!target.exists() && target.getParentFile() != null
                && target.getParentFile().getAbsolutePath().length() > root.length()) {
            target = target.getParentFile();
        }

        // When no granted tree holds the target, getDocumentUri returns a file URI whose path does
        // not start with any tree path, so the result is false.
        return hasPermissionForUri(context, getDocumentUri(context, target, false));
    }

    /**
     * A document inside a granted tree has a URI path that begins with that tree's path, so a
     * prefix match on decoded paths detects coverage by any persisted tree. An empty set gives
     * false.
     */
    public static boolean hasPermissionForUri(Context context, Uri uri) {
        Set uris = getPersistedUris(context);

        for (String persistedUri : (Set<String>) uris) {
            String up = uri.getPath();
            String pp = Uri.parse(persistedUri).getPath();
            if (up.startsWith(pp)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each track's toString is used as its file path, and its document URI must start with one
     * persisted tree URI string. An empty list returns true, and the primary root gets no
     * exemption here.
     */
    public static boolean hasWriteAccessToAll(Context context, ArrayList trackItems) {
        Set uris = getPersistedUris(context);

        for (TrackItem trackItem : (ArrayList<TrackItem>) trackItems) {
            boolean foundRoot = false;

            for (String persistedUri : (Set<String>) uris) {
                if (getDocumentUri(context, new File(trackItem.toString()), false).toString().startsWith(persistedUri)) {
                    foundRoot = true;
                    break;
                }
            }

            if (!foundRoot) {
                return false;
            }
        }

        return true;
    }

    /**
     * Loads only on first use; persistWritableUris is the only other place this cache changes.
     */
    private static Set getPersistedUris(Context context) {
        if (persistedUris == null) {
            loadPersistedUris(context);
        }

        return persistedUris;
    }

    private static Uri getDocumentUri(Context context, File file, boolean createNew) {
        DocumentFile documentFile = getDocumentFile(context, file, createNew);
        return documentFile.getUri();
    }

    // Looks the file up in the persisted document trees, falling back to a plain file document.
    private static DocumentFile getDocumentFile(Context context, File file, boolean createNew) {
        String root = findStorageRoot(context, file);

        if (root == null || root.equals(FileUtils.getFilePath(Environment.getExternalStorageDirectory()))) {
            return DocumentFile.fromFile(file);
        }

        DocumentFile documentFile = null;

        // Example: root /storage/sd and file /storage/sd/Music/a.mp3 give trimmedPath Music/a.mp3;
        // the +1 drops the slash after the root.
        String cuePath = file.getAbsolutePath();
        int trimLength = root.length() + 1;
        String trimmedPath = cuePath.substring(trimLength);

        // Once a tree is cached for this root, it is the only tree searched for every later file
        // under that root.
        String treeUriForFile = (String) treeUriCache.get(root);
        if (treeUriForFile == null) {
            Set uris = getPersistedUris(context);

            for (String persistedUri : (Set<String>) uris) {
                Uri uri = Uri.parse(persistedUri);
                documentFile = findDocumentFile(context, uri, trimmedPath);
                if (documentFile != null) {
                    treeUriCache.put(root, persistedUri);
                    break;
                }
            }
            if (documentFile == null && createNew) {
                // With createNew, when no tree holds the file, it and its missing folders are
                // created in the first tree where creation succeeds. That tree is fixed for the root.
                for (String persistedUri : (Set<String>) uris) {
                    Uri uri = Uri.parse(persistedUri);
                    documentFile = createDocumentFile(context, uri, trimmedPath);
                    if (documentFile != null) {
                        treeUriCache.put(root, persistedUri);
                        break;
                    }
                }
            }
        } else {
            Uri uri = Uri.parse(treeUriForFile);
            documentFile = findDocumentFile(context, uri, trimmedPath);
            if (documentFile == null && createNew) {
                documentFile = createDocumentFile(context, uri, trimmedPath);
            }
        }

        // Because of this fallback, the method never returns null.
        if (documentFile == null) {
            documentFile = DocumentFile.fromFile(file);
        }

        return documentFile;
    }

    /**
     * Returns the first secondary root that the resolved path starts with, or null when none
     * matches.
     */
    private static String findStorageRoot(Context context, File file) {
        List externalStorageRoots = getExternalStorageRoots(context);

        File f = FileUtils.resolveFile(file);

        for (String root : (List<String>) externalStorageRoots) {
            if (f.getAbsolutePath().startsWith(root)) {
                return root;
            }
        }

        return null;
    }

    /**
     * Walks filePath one segment at a time with findFile. Returns null when a segment is not found
     * and no restart applies.
     */
    private static DocumentFile findDocumentFile(Context context,
                                                 Uri rootUri,
                                                 String filePath) {
        DocumentFile rootDocFile = DocumentFile.fromTreeUri(context, rootUri);
        DocumentFile docFile = rootDocFile;
        String latest = null;

        for (String el : filePath.split("\\/")) {
            // Example: with a tree granted on the Music folder and the path Music/a.mp3, Music is
            // not found inside the tree. The tree URI contains Music, so the walk restarts at the
            // tree root and finds a.mp3 there.
            if (docFile == null) {
                // restart from the tree root if the tree itself ends with the previous segment
                if (latest == null || !rootUri.toString().contains(latest)) {
                    return null;
                }
                docFile = rootDocFile;
            }

            docFile = docFile.findFile(el);
            latest = el;
        }

        return docFile;
    }

    /**
     * Walks the same segments as findDocumentFile, reusing what exists and creating what is
     * missing. Returns null at the first failed creation, and folders created before that point
     * stay in place.
     */
    private static DocumentFile createDocumentFile(Context context,
                                                   Uri rootUri,
                                                   String filePath) {
        DocumentFile docFile = DocumentFile.fromTreeUri(context, rootUri);

        if (docFile == null) {
            return null;
        }

        String[] array = filePath.split("\\/");

        for (int i = 0; i < array.length; i++) {
            String el = array[i];
            DocumentFile nextDocFile = docFile.findFile(el);
            if (nextDocFile == null) {
                // Every segment but the last becomes a folder; the last becomes a file whose MIME
                // type comes from its extension.
                if (i < array.length - 1) {
                    nextDocFile = docFile.createDirectory(el);
                } else {
                    String extension = StringUtil.getFileExtension(el);
                    nextDocFile = docFile.createFile(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension), el);
                }
            }
            docFile = nextDocFile;
            if (docFile == null) {
                return null;
            }
        }

        return docFile;
    }

    /**
     * Each per-volume app directory lies under /Android/data, so cutting the path at that marker
     * gives the volume root. Null entries and the primary volume are skipped.
     */
    public static List getExternalStorageRoots(Context context) {
        if (externalStorageRoots == null) {
            externalStorageRoots = new ArrayList();

            File[] stores = context.getExternalFilesDirs("external");

            for (File file : stores) {
                if (file != null) {
                    String path = FileUtils.getFilePath(file);
                    int androidPos = path.lastIndexOf("/Android/data");
                    if (androidPos >= 0) {
                        String root = path.substring(0, androidPos);
                        if (!root.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            externalStorageRoots.add(root);
                        }
                    }
                }
            }

            // When no secondary volume was found, one fixed path is used if it exists.
            if (externalStorageRoots.isEmpty()) {
                if (new File("/storage/sdcard1").exists()) {
                    externalStorageRoots.add("/storage/sdcard1");
                }
            }
        }

        return externalStorageRoots;
    }

    /**
     * Deletes through the tree document when a granted tree holds the file, otherwise through the
     * file-based fallback, since getDocumentFile never returns null.
     */
    public static boolean deleteFile(Context context, File file) {
        return deleteDocument(context, file);
    }

    private static boolean deleteDocument(Context context, File file) {
        DocumentFile documentFile = getDocumentFile(context, file, false);

        if (documentFile != null) {
            return documentFile.delete();
        }

        return false;
    }

    /**
     * createNew is true, so a missing file and its folders are created in a granted tree before
     * opening. A FileNotFoundException is logged and turned into null.
     */
    public static OutputStream openOutputStream(Context context, File file, String mode) {
        try {
            return context.getContentResolver().openOutputStream(getDocumentUri(context, file, true), mode);
        } catch (FileNotFoundException e) {
            Logger.logException("StorageUtil", e);
            return null;
        }
    }

    /**
     * Resolves the file the same way as openOutputStream, but a FileNotFoundException reaches the
     * caller.
     */
    public static ParcelFileDescriptor openFileDescriptor(Context context, File file, String mode) throws FileNotFoundException {
        return context.getContentResolver().openFileDescriptor(getDocumentUri(context, file, true), mode);
    }

    /**
     * The report runs later on the UI thread, while e is rethrown at once, so callers still see
     * the failure; this compiles because MessageException is unchecked.
     */
    public static void reportWriteError(Activity activity, MessageException e) {
        activity.runOnUiThread(new ReportWriteFailure(activity, e));
        throw e;
    }

    /**
     * Builds a pipe-separated pattern that starts with the primary Music folder, followed by every
     * secondary root and the primary root. The set removes duplicates, and the order after the
     * first entry is not fixed.
     */
    public static String getMusicPathPattern(Context context) {
        Set roots = new HashSet();
        roots.addAll(getExternalStorageRoots(context));
        roots.add(FileUtils.getFilePath(Environment.getExternalStorageDirectory()));

        String rootStr = FileUtils.getFilePath(Environment.getExternalStorageDirectory()) + "/Music/";
        for (String root : (Set<String>) roots) {
            rootStr += "|" + root;
        }

        return rootStr;
    }

}
