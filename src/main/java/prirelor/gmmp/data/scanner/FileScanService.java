/*
 * Runs media library scans as queued background work: it walks configured folders, reads tags from
 * audio files and cue sheets, groups tracks into albums and writes them to the library database in
 * batches. handleIntent reads the scanner preferences, maps the intent action to a full scan,
 * library clear, single-folder quick scan, automatic scan or dead-link removal, and closes the
 * ingest database when it ends. A full scan flows scanFolders → dedupeFolders → scanPath →
 * recursive scanFile → ingestFile or ingestTrack → queueTrack. flushPending writes the queue in a
 * transaction every 100 tracks and once more at the end, before playlist scanning, album art
 * lookup and cleanup. Per-run state lives in fields and is reset at the points noted below, and
 * progress is shown in a single notification with id 1.
 */
package prirelor.gmmp.data.scanner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.cue.CueFile;
import prirelor.gmmp.data.cue.EmbeddedCueFile;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.MediaStoreSyncEvent;
import prirelor.gmmp.loaders.MusicLibraryLoader;
import prirelor.gmmp.loaders.PlaylistLoader;
import prirelor.gmmp.util.FileSorter;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.MusicFileFilter;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Work arrives through start and onHandleWork; every other method is a step of handleIntent and
 * relies on the fields being set up by it.
 */
public class FileScanService extends JobIntentService
{
    /**
     * Opened at the start of each handleIntent call and closed and nulled in its finally block, so
     * any method that writes tracks only works while a job is running.
     */
    private MediaLibraryIngest database;

    /**
     * Created fresh by showScanStarted or showCleanStarted and then updated by the progress and
     * completion methods, which expect it to exist whenever showNotifications is true.
     */
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;

    /**
     * scannedCount counts files whose ingestFile call returned normally in scanFile and is shown
     * in the notifications. ingestTrack lowers it by one when it skips an embedded cue sheet that
     * is already stored. removedCount sums the rows removed by removeDeadLinks.
     */
    int scannedCount;
    int removedCount;

    /**
     * Maps an album key built in ingestFile to its album id, but only for the folder held in
     * lastParentFolder; ingestFile replaces it whenever the parent folder changes.
     */
    Hashtable albumIdCache;

    /**
     * Raised on entry to scanFile and lowered in its finally block, so it equals the current
     * nesting below the root passed to scanPath.
     */
    int recursionDepth;

    /**
     * Always reset to true by handleIntent; only the automatic scan action can turn it off through
     * an intent extra.
     */
    boolean showNotifications;
    /**
     * Files built from the ignore paths in scanFolders; scanFile tests each directory, after
     * FileUtils.resolveFile, against this set.
     */
    HashSet ignoredFolders;
    /**
     * When true, files already in the database are read and queued again instead of being skipped.
     */
    boolean allowUpdate;
    boolean followNoMedia;
    boolean formatTags;
    boolean ignoreAlbumArtist;
    boolean separateFolderAlbums;
    boolean cueSupport;
    /**
     * Maps an album name to an ArrayList of queued ScanRequest objects, so findAlbumId can match
     * albums that are not in the database yet; pendingCount is the total across all lists.
     */
    HashMap pendingTracks;
    int pendingCount;
    /**
     * Chooses when ingestFile appends the year to the album key: 0 always, 1 only for album names
     * without compilation words, any other value never.
     */
    int ignoreYear;
    boolean groupUnknownByArtist;
    /**
     * Stored preference value times two, truncated to an int; a stored "2.5" becomes 5. Used for
     * files whose tag rating is 0.
     */
    int defaultRating;
    boolean cleanDbAfterScan;
    /**
     * Files referenced by cue sheets seen in this job. With cue support on, the scanners skip
     * these so their audio only enters the library as cue tracks.
     */
    ArrayList scannedFiles;

    /**
     * Parent folder of the last file given to ingestFile; null forces a new album id cache on the
     * next file.
     */
    private File lastParentFolder;

    /**
     * Sets defaults; handleIntent overwrites most flags from preferences on every job, while
     * pendingTracks and scannedFiles are created once and reused across jobs.
     */
    public FileScanService()
    {
        super();

        Logger.info("FileScanService", "Service starting");

        this.database = null;
        this.albumIdCache = null;
        this.ignoredFolders = null;
        this.allowUpdate = false;
        this.followNoMedia = true;
        this.formatTags = true;
        this.ignoreAlbumArtist = false;
        this.separateFolderAlbums = true;
        this.cueSupport = true;
        this.pendingTracks = new HashMap<>();
        this.pendingCount = 0;
        this.groupUnknownByArtist = false;
        this.cleanDbAfterScan = true;
        this.scannedFiles = new ArrayList<>();
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        // The channel must exist on Android O and later before the builders post with the
        // "gmmpScannerChannel" id; creating a channel that already exists again does not reset the
        // settings the user gave it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("gmmpScannerChannel", "Scanner Channel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        handleIntent(intent);
    }

    @Override
    public void onDestroy()
    {
        Logger.info("FileScanService", "Service destroyed");
        super.onDestroy();
    }

    /**
     * Enqueues a scan job on the JobIntentService work queue.
     */
    public static void start(Context context, Intent intent)
    {
        // JobIntentService requires the same job id on every enqueue for this service class.
        enqueueWork(context, FileScanService.class, 38297, intent);
    }

    /**
     * This will always run on a background thread.
     */
    protected void handleIntent(Intent paramsIn)
    {
        Logger.info("FileScanService", "Intent Received");

        // Preferences are read again on each job, so a change in settings takes effect on the next
        // scan without restarting the service.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.showNotifications = true;
        // Inverted because the preference asks for new files only: its default of true gives
        // allowUpdate false, so stored tracks are skipped.
        this.allowUpdate = !prefs.getBoolean("scanner_new_files", true);
        this.followNoMedia = prefs.getBoolean("scanner_follow_no_media", true);
        this.formatTags = prefs.getBoolean("scanner_format_tags", false);
        this.ignoreAlbumArtist = prefs.getBoolean("scanner_ignore_album_artist", false);
        this.separateFolderAlbums = prefs.getBoolean("scanner_separate_folder_albums", true);
        this.cueSupport = prefs.getBoolean("scanner_cue_support", true);
        this.ignoreYear = Integer.parseInt(prefs.getString("scanner_ignore_year", "2"));
        this.groupUnknownByArtist = prefs.getBoolean("scanner_group_unknown_by_artist", false);
        // Example: a stored rating of "3" gives 3.0 × 2 = 6.
        this.defaultRating = (int) (Float.parseFloat(prefs.getString("scanner_default_rating", "0")) * 2);
        this.cleanDbAfterScan = prefs.getBoolean("scanner_clean_db_after_scan", true);

        // Cleared per job so cue references from an earlier scan do not hide files now;
        // pendingTracks needs no reset here because flushPending always empties it.
        this.scannedFiles.clear();

        try
        {
            // A new ingest connection is opened per job because the finally block below closes and
            // nulls it.
            if (this.database == null)
                this.database = new MediaLibraryIngest(FileScanService.this);

            String action = paramsIn.getAction();

            int actionId = -1;

            // Unknown actions leave actionId at -1 and reach the warning below; a null action
            // throws here and lands in the outer catch.
            switch (action) {
                case "prirelor.gmmp.filescanservice.auto_scan":
                    actionId = 3;
                    break;
                case "prirelor.gmmp.filescanservice.delete_all":
                    actionId = 1;
                    break;
                case "prirelor.gmmp.filescanservice.delete_dead":
                    actionId = 4;
                    break;
                case "prirelor.gmmp.filescanservice.quick_scan":
                    actionId = 2;
                    break;
                case "prirelor.gmmp.filescanservice.scan":
                    actionId = 0;
                    break;
            }

            // Full scan: folder lists come from the intent when it carries "folders", otherwise
            // from preferences; a missing "ignore_folders" extra is a null array, which
            // scanFolders accepts.
            if (actionId == 0) {

                String[] folders = null;
                String[] ignoreFolders = null;

                if (paramsIn.hasExtra("folders")) {
                    folders = paramsIn.getStringArrayExtra("folders");
                    ignoreFolders = paramsIn.getStringArrayExtra("ignore_folders");
                } else {
                    String folderPrefString = prefs.getString("file_scan_folders_string", StorageUtil.getMusicPathPattern(this));
                    String ignoreFolderPrefString = prefs.getString("file_ignore_folders", "");

                    // The stored lists separate paths with '|'; the character class is needed
                    // because a bare "|" regex is an empty alternation and would split between
                    // every character.
                    folders = folderPrefString.split("[|]");
                    ignoreFolders = ignoreFolderPrefString.split("[|]");
                }

                // Intent extras override the preference values for this job only; when an extra is
                // absent the preference value is kept.
                this.allowUpdate = paramsIn.getBooleanExtra("allow_update", this.allowUpdate);
                this.followNoMedia = paramsIn.getBooleanExtra("use_nomedia_file", this.followNoMedia);
                this.formatTags = paramsIn.getBooleanExtra("format_tags", this.formatTags);
                this.ignoreAlbumArtist = paramsIn.getBooleanExtra("ignore_album_artist", this.ignoreAlbumArtist);
                this.separateFolderAlbums = paramsIn.getBooleanExtra("separate_folder_albums", this.separateFolderAlbums);

                scanFolders(folders, ignoreFolders);
            } else if (actionId == 1) {
                // The event and both content URI notifications tell open views that the library
                // and playlists are now empty.
                database.clearLibrary();

                ObjectEvent.post(101);

                getContentResolver().notifyChange(PlaylistLoader.PLAYLIST_REFRESH_URI, null);
                getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
            } else if (actionId == 2) {
                try {
                    String path = paramsIn.getStringExtra("quick_scan_folder");
                    // The given path is swapped for its entry in the parent folder listing before
                    // scanning; only that single folder is scanned, not its subfolders.
                    String scanPath = resolveFolder(path);

                    quickScan(scanPath);
                } catch (Throwable e) {
                    // Write out whatever was queued before the failure
                    Logger.exception("FileScanService", e);
                    flushPending();
                }
            } else {
                if (actionId == 3) {
                    // Get all paths and ignore paths together.

                    String folderPrefString = prefs.getString("file_scan_folders_string", StorageUtil.getMusicPathPattern(this));
                    String ignoreFolderPrefString = prefs.getString("file_ignore_folders", "");

                    // Only the automatic scan can hide notifications; the full scan action always
                    // shows them.
                    this.showNotifications = paramsIn.getBooleanExtra("show_notification", true);

                    // An empty folder preference means nothing is scanned and no notification or
                    // refresh is sent.
                    if (!folderPrefString.equals("")) {
                        String[] folders = folderPrefString.split("[|]");
                        String[] ignoreFolders = ignoreFolderPrefString.split("[|]");
                        scanFolders(folders, ignoreFolders);
                    }
                } else if (actionId == 4) {
                    // Go through each link in the database and check that it still exists.  Remove it if not.
                    removeDeadLinks();
                } else {
                    Logger.warn("FileScanService", "Unknown intent action received: " + action);
                }
            }
        }
        catch (Throwable e)
        {
            Logger.exception("FileScanService", e);
        }
        finally
        {
            // The connection is released on every outcome, including exceptions, and nulled so the
            // next job opens a new one.
            if (this.database != null)
            {
                database.close();
                this.database = null;
            }
        }
    }

    /**
     * Runs a complete scan of the given roots and then post-processing; failures are logged and
     * the finally block still posts completion and refresh notices.
     */
    private void scanFolders(String[] paths, String[] ignorePaths)
    {
        try
        {
            // Stored before any work, so the time is recorded even when the scan fails or is
            // stopped.
            PreferenceUtil.putLong(this, "scanner_last_scan_time", System.currentTimeMillis());

            this.ignoredFolders = new HashSet();

            if (ignorePaths != null)
            {
                for (String path : ignorePaths)
                {
                    File folder = FileUtils.getFile(path);
                    ignoredFolders.add(folder);
                }
            }

            this.scannedCount = 0;

            showScanStarted();

            // Roots nested in other roots are dropped here so no folder is walked twice.
            paths = dedupeFolders(paths);

            for (String path : paths)
            {
                // isStopped turns true once the system stops the job; remaining roots are skipped,
                // and scanFile also checks it per directory.
                if (isStopped())
                    break;

                scanPath(path);
            }

            // Runs whether or not the job was stopped, so tracks already queued are written before
            // any post-processing reads the database.
            flushPending();

            // Playlists, album art and cleanup run only after a scan that was not stopped.
            if (!isStopped())
            {
                scanPlaylists();
                showAlbumArtProgress();
                updateAlbumArt();
                showCleaningProgress();
                removeExcludedTypes();

                // Removal of tracks whose files are gone is optional here; removeDeadLinks does it
                // unconditionally.
                if (this.cleanDbAfterScan)
                    database.removeMissingTracks();

                database.analyze();
            }
        }
        catch (Exception e)
        {
            Logger.exception("FileScanService", e);
        }
        finally
        {
            // Runs after success, failure or stop, so the ongoing notification is always ended and
            // views always refresh.
            showScanCompleted();

            getContentResolver().notifyChange(PlaylistLoader.PLAYLIST_REFRESH_URI, null);
            getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);

            MediaStoreSyncEvent.post();
        }
    }


    private void scanPath(String path)
    {
        Logger.verbose("FileScanService", "Scanning: " + path);

        // Each root starts at depth 0, and lastParentFolder is cleared so the album cache from the
        // previous root is not reused.
        this.recursionDepth = 0;
        this.lastParentFolder = null;

        scanFile(new File(path));
    }


    /**
     * Scans only the files directly inside one folder: it always obeys .nomedia, always skips
     * stored tracks regardless of allowUpdate, and neither counts files nor updates the
     * notification.
     */
    private void quickScan(String path)
    {
        if (path == null)
            return;

        Logger.verbose("FileScanService", "Quick Scanning: " + path);

        File folder = FileUtils.getFile(path);
        File noMedia = new File(folder, ".nomedia");

        // This check ignores the followNoMedia preference.
        if (noMedia.exists())
        {
            Logger.debug("FileScanService", "Contains .nomedia file.  Ignoring folder: " + folder.getPath());
            return;
        }

        // New cue sheets are ingested, while known ones are only parsed so the audio files they
        // reference are added to scannedFiles and skipped below.
        if (cueSupport)
        {
            File[] cueFiles = folder.listFiles(new MusicFileFilter(false, false, false, true));

            if (cueFiles != null)
            {
                for (File cueFile : cueFiles)
                {
                    if (!database.hasTrack(cueFile.getAbsolutePath()))
                    {
                        queueFile(cueFile);
                        continue;
                    }

                    CueFile cue = new CueFile(this, cueFile, true);
                    scannedFiles.addAll(cue.getFiles());
                }
            }
        }

        File[] files = folder.listFiles(new MusicFileFilter());
        // Cleared so the first ingested file builds a fresh album id cache for this folder.
        this.lastParentFolder = null;

        if (files != null)
        {
            // Sorting fixes the order in which tracks are queued and in which album ids are first
            // inserted.
            Arrays.sort(files, FileSorter.getComparator());

            for (File file : files)
            {
                if (file.isFile())
                {
                    String fileName = file.getAbsolutePath();

                    // Files referenced by a cue sheet or already present by absolute path are
                    // skipped.
                    if ((cueSupport && scannedFiles.contains(file)) || database.hasTrack(fileName))
                        continue;

                    try
                    {
                        ingestFile(file);
                    }
                    catch (Exception e)
                    {
                        Logger.error("FileScanService", String.format("Error reading tags of %s: %s", file.getAbsolutePath(), e));
                    }
                }
            }
        }

        // Tracks are written before playlists are registered, and also if the loop above ended
        // early.
        flushPending();

        // Unlike scanFile, each playlist is named with its full file name including extension and
        // is written outside a transaction.
        files = folder.listFiles(new MusicFileFilter(false, true));

        if (files != null)
        {
            for (File file : files)
            {
                if (file.isFile())
                {
                    String absPath = file.getAbsolutePath();
                    database.addPlaylistFile(absPath, file.getName());
                }
            }

            getContentResolver().notifyChange(PlaylistLoader.PLAYLIST_REFRESH_URI, null);
        }
    }


    /**
     * Recursive step of a full scan: directories are filtered, their cue sheets handled and their
     * children visited in sorted order, while audio and playlist files are stored. Any error is
     * logged here so one bad entry does not stop its siblings.
     */
    private void scanFile(File path)
    {
        try
        {
            // Raised before the checks so the finally block can lower it on every return path.
            recursionDepth++;

            // A path more than 50 levels below the scanPath root is logged and skipped along with
            // everything under it.
            if (this.recursionDepth > 50)
            {
                Logger.error("FileScanService", "Recursion limit hit during scan: " + path.getAbsolutePath());
                return;
            }

            if (path.isDirectory())
            {
                if (isStopped())
                    return;

                // Resolved before comparing so the lookup matches the Files built with
                // FileUtils.getFile in scanFolders.
                File folder = FileUtils.resolveFile(path);

                if (ignoredFolders.contains(folder))
                {
                    Logger.debug("FileScanService", "Ignoring folder: " + folder.getPath());
                    return;
                }

                // The file system root is refused even when it is a configured folder.
                File root = new File("/");

                if (folder.equals(root))
                {
                    Logger.error("FileScanService", "Cannot scan system root");
                    return;
                }

                // The match is lower case and a prefix test, so "/sys", "/SYS" and "/system" all
                // stop here, as does any path holding "/..".
                String path2 = folder.getAbsolutePath().toLowerCase(Locale.US);

                if (path2.startsWith("/sys") || path2.contains("/.."))
                {
                    Logger.debug("FileScanService", "Ignoring system folder ");
                    return;
                }

                // Cue sheets are handled before the children are listed so the audio files they
                // reference are already in scannedFiles when the loop below runs. This block runs
                // before the .nomedia check, so cue sheets in such a folder are still queued.
                if (this.cueSupport)
                {
                    File[] cueFiles = folder.listFiles(new MusicFileFilter(false, false, false, true));

                    if (cueFiles != null)
                    {
                        for (File cueFile : cueFiles)
                        {
                            // New sheets, or all sheets when updates are allowed, are queued;
                            // otherwise the sheet is only parsed for its file list.
                            if (this.allowUpdate || !database.hasTrack(cueFile.getAbsolutePath()))
                            {
                                queueFile(cueFile);
                                showScanProgress();
                            }
                            else
                            {
                                CueFile cue = new CueFile(this, cueFile, true);
                                scannedFiles.addAll(cue.getFiles());
                            }
                        }
                    }
                }

                // listFiles returns null for an unreadable folder, in which case no child is
                // visited.
                File[] subFiles = folder.listFiles();

                if (subFiles != null)
                {
                    if (this.followNoMedia)
                    {
                        if (new File(folder, ".nomedia").exists())
                        {
                            Logger.debug("FileScanService", "Contains .nomedia file.  Ignoring folder: " + folder.getPath());
                            return;
                        }
                    }

                    // Children are sorted so files in one folder reach ingestFile together, which
                    // keeps the per-folder album cache in ingestFile useful.
                    Arrays.sort(subFiles, FileSorter.getComparator());

                    for (File file : subFiles)
                    {
                        // Audio referenced by a cue sheet is skipped so it is not stored a second
                        // time as a plain track.
                        if (this.cueSupport && scannedFiles.contains(file))
                            continue;

                        scanFile(file);
                    }
                }
            }
            else if (path.isFile())
            {
                String absPath = path.getAbsolutePath();

                // Audio is recognised by extension only; the tag reader later rejects files it
                // cannot parse.
                if (StringUtil.hasExtensionIn(path.getName(), MusicService.extensions))
                {
                    if (this.allowUpdate || !database.hasTrack(absPath))
                    {
                        try
                        {
                            ingestFile(path);
                            // Counted only when ingestFile returns without throwing; for an
                            // embedded cue sheet that ingestTrack skips, its decrement and this
                            // increment cancel out.
                            this.scannedCount++;
                            showScanProgress();
                        }
                        catch (Throwable e)
                        {
                            Logger.error("FileScanService", String.format("Error reading tags of %s: %s", absPath, e));
                        }
                    }
                }
                else if (StringUtil.hasExtensionIn(path.getName(), Playlist.PLAYLIST_EXTENSIONS))
                {
                    // Each playlist is written in its own transaction and named after the file
                    // name without its extension.
                    try
                    {
                        this.database.beginTransaction();

                        String playlistName = StringUtil.stripExtension(path.getName());
                        database.addPlaylistFile(path.getAbsolutePath(), playlistName);

                        database.setTransactionSuccessful();
                    }
                    catch (Throwable e)
                    {
                        Logger.exception("FileScanService", e);
                    }
                    finally
                    {
                        this.database.endTransaction();
                    }

                    getContentResolver().notifyChange(PlaylistLoader.PLAYLIST_REFRESH_URI, null);
                }
                else
                {
                    // Files with neither an audio nor a playlist extension are logged and left
                    // out.
                    Logger.info("FileScanService", absPath + " not supported");
                }
            }
            else
            {
                // Reached for a path that is neither a file nor a directory, such as one that does
                // not exist.
                Logger.warn("FileScanService", "Invalid path");
            }
        }
        catch (Throwable e)
        {
            Logger.exception("FileScanService", e);
        }
        finally
        {
            recursionDepth--;
        }
    }


    /**
     * Reads one audio file's tags, fills in blank fields, finds or creates its album id and queues
     * the track. It throws for unreadable files so the caller can log them, and hands files with
     * an embedded cue sheet to ingestTrack instead.
     */
    private void ingestFile(File file) throws Exception
    {
        String fileName = file.getAbsolutePath();

        // Reset the album ID cache every time we encounter a new folder
        if (lastParentFolder == null ||
                !lastParentFolder.equals(file.getParentFile()) ||
                albumIdCache == null)
        {
            // Album keys are only compared within one folder, so two folders with the same album
            // name each do their own album lookup.
            albumIdCache = new Hashtable();
            lastParentFolder = file.getParentFile();
        }

        Tag tags = new Tag(fileName);

        // Callers catch this and log the file name, so an invalid file is skipped without ending
        // the scan.
        if (!tags.isValid())
            throw new Exception("Not a valid audio file");

        // With an embedded cue sheet the file is stored as its cue tracks, and its own title and
        // artist tags are not queued.
        if (!"".equals(tags.getCuesheet()))
        {
            ingestTrack(file, tags);
            return;
        }

        String title = tags.getTrackName().trim();
        String artist = tags.getArtist().trim();
        String album = tags.getAlbum().trim();
        String genre = tags.getGenre().trim();

        String albumArtist;
        boolean albumArtistDefined = false;

        // albumArtistDefined is only true when the tag is read and non-blank; when the album
        // artist is ignored, the track artist stands in for it.
        if (!this.ignoreAlbumArtist)
        {
            albumArtist = tags.getAlbumArtist().trim();
            if (!"".equals(albumArtist))
            {
                albumArtistDefined = true;
            }
        }
        else
        {
            albumArtist = artist;
        }

        // Title case applies to artist, album, album artist and genre, but the title is left as
        // tagged.
        if (this.formatTags)
        {
            artist = StringUtil.toTitleCase(artist);
            album = StringUtil.toTitleCase(album);
            albumArtist = StringUtil.toTitleCase(albumArtist);
            genre = StringUtil.toTitleCase(genre);
        }

        // Use filename if no title is specified
        if (title.equals(""))
        {
            title = file.getName();
        }

        // A blank artist falls back to the album artist and then to "Unknown Artist"; when the
        // album artist is ignored it copies the blank artist, so the result is "Unknown Artist".
        if (artist.equals(""))
        {
            if ("".equals(albumArtist))
            {
                artist = "Unknown Artist";
            }
            else
            {
                artist = albumArtist;
            }
        }

        // Fall back to "Unknown" if no album is specified
        if (album.equals(""))
        {
            // With grouping on, an untagged album by artist "Nina" becomes "Nina Unknown", so each
            // artist gets its own unknown album.
            if (this.groupUnknownByArtist)
            {
                album = artist + " Unknown";
            }
            else
            {
                album = "Unknown";
            }
        }

        if (genre.equals(""))
        {
            genre = "Unknown";
        }

        // The key only groups files in the album cache: album artist "Various" with album "Hits"
        // gives "VariousHits", and just "Hits" when no album artist is set.
        String albumKey;

        if (albumArtistDefined && !this.ignoreAlbumArtist)
        {
            albumKey = albumArtist + album;
        }
        else
        {
            albumKey = album;
        }

        // With ignoreYear 1, "Abbey Road" from 1969 gives key "Abbey Road1969", while "Greatest
        // Hits" contains "hits" and gets no year, so its files share one key across years.
        String testalbum = album.toLowerCase(Locale.US);

        if (this.ignoreYear == 0 ||
                (this.ignoreYear == 1 && !(testalbum.contains("hits") ||
                        testalbum.contains("best of") ||
                        testalbum.contains("collection") ||
                        testalbum.contains("complete") ||
                        testalbum.contains("compilation") ||
                        testalbum.contains("disc") ||
                        testalbum.contains("volume") ||
                        testalbum.contains("anthology") ||
                        testalbum.contains("box") ||
                        testalbum.contains("hits") ||
                        testalbum.contains("various artist") ||
                        testalbum.contains("single"))))
        {
            albumKey += String.valueOf(tags.getYear());
        }

        long albumId;

        // A cache hit reuses the id found for an earlier file in the same folder without touching
        // the database.
        if (albumIdCache.containsKey(albumKey))
        {
            albumId = (long) albumIdCache.get(albumKey);
        }
        else
        {
            String itemArt = null;

            // The stored art reference is "EMB|" plus the file path; it is only used if this file
            // creates the album.
            if (tags.hasAlbumArt())
                itemArt = "EMB|" + fileName;

            // Check if this album id already exists in the media db
            if (this.separateFolderAlbums)
            {
                // In this mode every new key in a folder inserts an album without looking for an
                // existing one, so each folder gets its own album ids.
                albumId = database.insertAlbum(album, tags.getYear(), itemArt);
            }
            else
            {
                // Otherwise an existing album is searched by artist, album and year in the
                // database and then among queued tracks; -1 means none was found.
                albumId = findAlbumId(artist, albumArtist, album, tags.getYear());

                if (albumId == -1)
                {
                    // Insert a new record
                    albumId = database.insertAlbum(album, tags.getYear(), itemArt);
                }
            }

            // Stored so the rest of this folder's files with the same key reuse the id.
            albumIdCache.put(albumKey, albumId);
        }

        try
        {
            // A tag rating of 0 counts as unrated and takes defaultRating; the length from the
            // tags is passed in the bitrate position of queueTrack.
            int rating = tags.getRating();

            if (rating == 0)
                rating = this.defaultRating;

            // Queue the track to be saved
            queueTrack(title, artist, albumArtist, album, albumId, genre, tags.getTrackNo(),
                    tags.getDiscNumber(), tags.getYear(), tags.getLength(), tags.getFilename(), rating);

        }
        catch (Throwable e)
        {
            Logger.exceptionWithMessage("FileScanService", "Error ingesting " + tags.getFilename(), e);
        }
    }


    /**
     * A cue sheet found on disk: passing a null tag makes ingestTrack parse the sheet file itself.
     */
    private void queueFile(File file)
    {
        ingestTrack(file, null);
    }


    /**
     * Stores a cue sheet as one new album plus one queued track per cue entry, first deleting rows
     * for the sheet and the audio it references. tag is null for a sheet file and holds the audio
     * file's tags for an embedded sheet.
     */
    private void ingestTrack(File file, Tag tag)
    {
        CueFile cue;

        // The null check chooses the source: a sheet file on disk, or the sheet embedded in an
        // audio file's tags.
        if (tag == null)
        {
            cue = new CueFile(this, file);
        }
        else
        {
            cue = new EmbeddedCueFile(this, file, tag);

            // An embedded sheet already stored is skipped unless updates are allowed; the
            // decrement cancels the increment scanFile makes after ingestFile returns.
            if (!this.allowUpdate && database.hasTrack(cue.getCueFile().getAbsolutePath()))
            {
                this.scannedCount--;
                return;
            }
        }

        // A null file list means nothing is stored; otherwise the referenced files are recorded so
        // the scanners skip them.
        ArrayList cueFiles = cue.getFiles();

        if (cueFiles != null)
        {
            scannedFiles.addAll(cueFiles);

            // tag is replaced with the sheet's own tag, which supplies the disc number and rating
            // of every cue track.
            tag = cue.getTag();
            ArrayList cueTracks = cue.getTracks();

            // Only add tracks to the db if the cue sheet contains any.
            if (cueTracks.size() > 0)
            {
                long albumId;
                String filename = cue.getCueFile().getAbsolutePath();

                // Remove all tracks with the filename and replace them
                // with the cuefile.
                database.deleteTracksByUri(filename, true);

                // Rows for each referenced audio file are removed too, so a file first stored as a
                // plain track is replaced by its cue tracks.
                for (Object cueFile : cueFiles)
                {
                    File cueFile2 = (File) cueFile;
                    database.deleteTracksByUri(cueFile2.getAbsolutePath(), true);
                }

                // Each ingested sheet inserts a new album from the sheet title and year, without
                // art and without using the folder album cache.
                albumId = database.insertAlbum(cue.getTitle(), cue.getYear(), null);

                for (Object cueTrack : cueTracks)
                {
                    CueTrack ct = (CueTrack) cueTrack;

                    try
                    {
                        // Every cue track is stored under the sheet's path, with the sheet
                        // performer as album artist; a failing track is logged and the rest
                        // continue.
                        queueTrack(ct.getTitle(), ct.getArtist(), cue.getPerformer(), cue.getTitle(),
                                albumId, ct.getGenre(), ct.getTrackNumber(), tag.getDiscNumber(), ct.getYear(), ct.getLength(), filename, tag.getRating());
                    }
                    catch (Throwable e)
                    {
                        Logger.exceptionWithMessage("FileScanService", "Error ingesting " + tag.getFilename(), e);
                    }
                }
            }
        }
    }


    /**
     * Finds an album id for a track, first in the database and then among queued tracks not yet
     * written; returns -1 when neither has a match.
     */
    private long findAlbumId(String artist, String albumArtist, String album, int year)
    {
        long albumId = -1;

        // The album artist is the search key when present, otherwise the track artist.
        if (albumArtist.equals(""))
        {
            albumId = database.findAlbumId(artist, album, year);
        }
        else
        {
            albumId = database.findAlbumId(albumArtist, album, year);
        }

        // Tracks queued since the last flush are not in the database yet, so their album ids are
        // searched in the pending list of the same album name.
        if (albumId == -1 && pendingTracks.containsKey(album))
        {
            boolean albumArtistBlank = albumArtist.equals("");

            ArrayList pendingAlbum = (ArrayList) pendingTracks.get(album);

            if (pendingAlbum != null)
            {
                for (Object aPendingAlbum : pendingAlbum)
                {
                    ScanRequest r = (ScanRequest) aPendingAlbum;

                    // A pending request matches when its bitrate field equals year and, depending
                    // on which artist fields are blank, its title or artist field equals the
                    // artist or album artist. The first match's lastModified field becomes the id.
                    if (r.bitrate == year)
                    {
                        if (albumArtistBlank)
                        {
                            if (r.title.equals(""))
                            {
                                if (artist.equals(r.artist))
                                {
                                    albumId = r.lastModified;
                                    break;
                                }
                            }
                            else
                            {
                                if (artist.equals(r.title))
                                {
                                    albumId = r.lastModified;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            if (r.artist.equals(""))
                            {
                                if (albumArtist.equals(r.title))
                                {
                                    albumId = r.lastModified;
                                    break;
                                }
                            }
                            else
                            {
                                if (albumArtist.equals(r.artist))
                                {
                                    albumId = r.lastModified;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // -1 tells ingestFile to insert a new album.
        return albumId;
    }


    /**
     * Looks up art for every album that has none and stores the results in one transaction; no-op
     * when the shared library database is not available.
     */
    private void updateAlbumArt()
    {
        // Albums are read through the shared library database but written through this service's
        // ingest connection.
        LibraryDatabase db = DataManager.getInstance().getDatabase();

        if (db == null)
            return;

        Cursor cursor = null;
        HashMap albumArt = new HashMap();

        try
        {
            // All results are collected into a map first, so the cursor is closed before any write
            // starts.
            cursor = db.queryAlbumsWithoutArt(this);
            final int artistIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
            final int albumIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
            final int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);

            while (cursor.moveToNext())
            {
                final String artist = cursor.getString(artistIndex);
                final String album = cursor.getString(albumIndex);
                final long albumId = cursor.getLong(albumIdIndex);
                String url = AlbumArtFinder.findAlbumArt(this, albumId, artist, album, false, false);

                // Keyed by album id, so a repeated id keeps only the last URL found.
                albumArt.put(albumId, url);
            }
        }
        catch (Throwable e)
        {
            Logger.exception("FileScanService", e);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }

        // Each stored URL is written inside one transaction; an error rolls back the whole batch
        // because setTransactionSuccessful is never reached.
        Iterator iterator = albumArt.entrySet().iterator();

        try
        {
            database.beginTransaction();

            while (iterator.hasNext())
            {
                Map.Entry pair = (Map.Entry) iterator.next();
                database.setAlbumArt((Long) pair.getKey(), (String) pair.getValue());
            }

            database.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            Logger.exception("FileScanService", e);
        }
        finally
        {
            database.endTransaction();
        }
    }


    /**
     * Scans the app's playlist folder with the same rules as a configured root.
     */
    private void scanPlaylists()
    {
        String playlistPath = PreferenceUtil.getString(FileScanService.this, "playlist_storage_path", "");

        // An empty preference falls back to "gmmp/playlists/" under external storage.
        if (playlistPath.equals(""))
        {
            playlistPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gmmp/playlists/";
        }

        File folder = FileUtils.getFile(playlistPath);
        // Goes through scanPath, so depth and the album cache are reset and any audio there is
        // queued like other files.
        scanPath(folder.getAbsolutePath());
    }


    /**
     * Builds a unique list of valid paths to scan.  Drops any path that lies inside another path in the list.
     */
    private String[] dedupeFolders(String[] paths)
    {
        // A null list stays null.
        if (paths == null)
            return null;

        ArrayList listPaths = new ArrayList();

        for (String p : paths)
        {
            // Each path gets a trailing '/' before comparing so "/music2/" is not treated as
            // inside "/music/".
            p = resolveFolder(p);

            if (!p.endsWith("/"))
                p += "/";

            boolean exists = false;

            for (int i = 0; i < listPaths.size(); i++)
            {
                String p2 = (String) listPaths.get(i);

                if (!p2.endsWith("/"))
                    p2 += "/";

                // A new path that contains a listed one replaces it: with "/music/rock/" listed,
                // adding "/music" leaves "/music/" in its place; an exact duplicate replaces
                // itself and does not grow the list.
                if (p2.startsWith(p))
                {
                    Logger.debug("FileScanService", "replacing " + p2 + " with " + p);
                    listPaths.set(i, p);
                    exists = true;
                    break;
                }
                else if (p.startsWith(p2))
                {
                    // A new path inside a listed one is dropped, since scanning the outer path
                    // already covers it.
                    exists = true;
                    break;
                }
            }

            if (!exists)
            {
                Logger.debug("FileScanService", "Adding " + p);
                listPaths.add(p);
            }
        }

        String[] arrayPaths = new String[listPaths.size()];
        arrayPaths = (String[]) listPaths.toArray(arrayPaths);

        return arrayPaths;
    }


    /**
     * Returns the path to scan as listed by its parent folder on the device.
     */
    private String resolveFolder(String path2)
    {
        // If the parent cannot be listed or has no equal entry, the File built from the input is
        // kept.
        File folder = new File(path2);

        File parent = folder.getParentFile();

        if (parent != null)
        {
            File[] subFolders = parent.listFiles();

            if (subFolders != null)
            {
                for (File subFolder : subFolders)
                {
                    if (subFolder.equals(folder))
                    {
                        folder = subFolder;
                        break;
                    }
                }
            }
        }

        // The returned string comes from FileUtils.getFilePath, not from File.getPath.
        String scanPath = FileUtils.getFilePath(folder);
        return scanPath;
    }


    /**
     * Prepare the track to store in the db.  Once 100 tracks are queued they
     * are saved to the db.
     */
    private void queueTrack(String title, String artist, String albumArtist, String album,
                            long albumId, String genre, int trackNumber, Integer discNumber, int year, long bitrate,
                            String filename, int rating)
    {
        // Arguments are passed in constructor order; the album name is not stored in the request
        // but used as the map key below.
        ScanRequest r = new ScanRequest(title, artist, albumArtist, albumId, genre, trackNumber,
                discNumber, year, bitrate, filename, rating);

        // Grouping by album name lets findAlbumId search the pending tracks of one album.
        ArrayList pendingAlbum = (ArrayList) pendingTracks.get(album);

        if (pendingAlbum == null)
        {
            pendingAlbum = new ArrayList();
            pendingTracks.put(album, pendingAlbum);
        }

        pendingAlbum.add(r);

        // Example: the 100th queued track triggers flushPending, which resets the count to 0 for
        // the next batch.
        this.pendingCount++;

        // Once 100 tracks are pending, write them all to the db
        if (pendingCount >= 100)
        {
            flushPending();
        }
    }


    /**
     * Save all pending tracks in the queue to the db.
     */
    private void flushPending()
    {
        // Writes every queued track in one transaction, then empties the queue and refreshes
        // library views.
        try
        {
            // Every batch of writes in this class is opened with database.beginTransaction() and ended with
            // database.endTransaction() in a finally block; keep that pairing when adding writes.
            this.database.beginTransaction();

            // Each ScanRequest's fields are passed to saveTrack in this order; each album list is
            // emptied once its tracks are saved.
            for (Object o : pendingTracks.entrySet())
            {
                Map.Entry pair = (Map.Entry) o;
                ArrayList album = (ArrayList) pair.getValue();

                for (Object anAlbum : album)
                {
                    ScanRequest req = (ScanRequest) anAlbum;

                    this.database.saveTrack(req.action, req.title, req.artist,
                            req.lastModified, req.album, req.trackNumber,
                            req.discNumber, req.bitrate, req.size,
                            req.mimeType, req.flags);
                }

                album.clear();
            }

            database.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            Logger.exception("FileScanService", e);
        }
        finally
        {
            // The queue is cleared even when saving failed, so a failing batch is dropped rather
            // than retried on the next flush.
            pendingTracks.clear();
            this.database.endTransaction();
            this.pendingCount = 0;

            getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
        }
    }


    /**
     * Walks through the media db and checks if each track exists. If a file doesn't exist then remove it.
     */
    private void removeDeadLinks()
    {
        // Cleanup without scanning: removes excluded file types, tracks whose files are gone and
        // tracks under ignored folders, and reports the count.
        Logger.info("FileScanService", "Removing dead links from database");

        this.removedCount = 0;

        showCleanStarted();

        // Rows removed for excluded types are not added to removedCount.
        removeExcludedTypes();

        // The result replaces the count, and removeIgnoredFolders then adds to it.
        this.removedCount = database.removeMissingTracks();

        removeIgnoredFolders();

        showCleanCompleted();

        getContentResolver().notifyChange(PlaylistLoader.PLAYLIST_REFRESH_URI, null);
        getContentResolver().notifyChange(MusicLibraryLoader.REFRESH_URI, null);
    }


    /**
     * Removes tracks whose path starts with any ignored folder from the '|' separated preference.
     */
    private void removeIgnoredFolders()
    {
        Logger.info("FileScanService", "Removing ignore folders");

        String ignorePathPrefString = PreferenceUtil.getString(FileScanService.this, "file_ignore_folders", "");

        if (!ignorePathPrefString.equals(""))
        {
            String[] ignorePaths = ignorePathPrefString.split("[|]");

            for (String path : ignorePaths)
            {
                // Each path's removals are added to removedCount; an empty preference skips the
                // loop.
                this.removedCount += database.removeTracksByPrefix(path);
            }
        }
    }


    /**
     * Drops mp4 and 3gp entries unless their preferences, both off by default, allow them; runs
     * after each full scan and in removeDeadLinks.
     */
    private void removeExcludedTypes()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean mp4 = prefs.getBoolean("scanner_add_mp4", false);

        if (!mp4)
            database.deleteTracksByUri("%.mp4", false);

        boolean tgp = prefs.getBoolean("scanner_add_3gp", false);

        if (!tgp)
            database.deleteTracksByUri("%.3gp", false);
    }


    /**
     * Creates the builder that the later progress and completion calls reuse, so it must run
     * before them when notifications are shown.
     */
    private void showScanStarted()
    {
        if (this.showNotifications)
        {
            PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(FileScanService.this, MainActivity.class), 0);

            // Ongoing stops the user from dismissing it during the scan, and alert-once keeps the
            // frequent progress updates silent.
            this.notificationBuilder = new NotificationCompat.Builder(this, "gmmpScannerChannel")
                    .setTicker(getString(R.string.notif_scan_started))
                    .setContentText(getString(R.string.notif_scan_started))
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_status)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(intent);

            notificationManager.notify(1, notificationBuilder.build());
        }
    }


    /**
     * Turns the scan notification into a dismissible summary with the track count.
     */
    private void showScanCompleted()
    {
        if (this.showNotifications)
        {
            notificationBuilder
                    .setTicker(getString(R.string.notif_scan_completed))
                    .setContentText(getString(R.string.notif_scan_completed) + ": " + String.format(getString(R.string.notif_scan_tracks_found), this.scannedCount))
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setOnlyAlertOnce(false)
                    .build();

            notificationManager.notify(1, notificationBuilder.build());

            // When no tracks were ingested the summary is removed right after it is posted.
            if (this.scannedCount <= 0)
            {
                notificationManager.cancel(1);
            }
        }
    }


    /**
     * Called after each ingested file or queued cue sheet, so the text always shows the current
     * scannedCount.
     */
    private void showScanProgress()
    {
        String text = getString(R.string.notif_scan_scanning) + ": " + String.format(getString(R.string.notif_scan_tracks_found), this.scannedCount);

        showNotificationText(text);
    }


    private void showAlbumArtProgress()
    {
        String text = getString(R.string.notif_scan_album_art);

        showNotificationText(text);
    }


    private void showCleaningProgress()
    {
        String text = getString(R.string.notif_scan_cleaning_database);

        showNotificationText(text);
    }


    /**
     * Reuses the builder from the last start method; nothing is posted when notifications are off.
     */
    private void showNotificationText(String text)
    {
        if (this.showNotifications)
        {
            notificationBuilder.setContentText(text);
            notificationManager.notify(1, notificationBuilder.build());
        }
    }


    /**
     * Same as showScanStarted but for cleanup, and without alert-once since cleanup posts few
     * updates.
     */
    private void showCleanStarted()
    {
        if (this.showNotifications)
        {
            PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(FileScanService.this, MainActivity.class), 0);

            this.notificationBuilder = new NotificationCompat.Builder(this, "gmmpScannerChannel")
                    .setTicker(getString(R.string.notif_scan_clean_started))
                    .setContentText(getString(R.string.notif_scan_clean_started))
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_status)
                    .setOngoing(true)
                    .setContentIntent(intent);

            notificationManager.notify(1, notificationBuilder.build());
        }
    }


    /**
     * Shows the removedCount summary and makes the notification dismissible.
     */
    private void showCleanCompleted()
    {
        if (this.showNotifications)
        {
            notificationBuilder.setTicker(getString(R.string.notif_scan_clean_completed))
                    .setContentText(getString(R.string.notif_scan_clean_completed) + ": " + String.format(getString(R.string.notif_scan_tracks_removed), this.removedCount))
                    .setOngoing(false)
                    .setAutoCancel(true);

            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    /**
     * Returning true asks JobIntentService to reschedule this work if the system stops it;
     * isStopped then ends the scan loops early.
     */
    @Override
    public boolean onStopCurrentWork()
    {
        return true;
    }
}
